/*
 * Tunnel to an HTTP proxy that sends a CONNECT request for the destination once TCP is up, then
 * reads the proxy's reply headers one byte at a time. When the headers end with a blank line, an
 * HTTP/1.0 or 1.1 status line with code 200 marks the tunnel established, and from then on bytes
 * are forwarded unchanged in both directions. Any other status throws, which leads to dispose.
 */
package hotspot.hotspotvpn.tunnel.httpconnect;

import hotspot.hotspotvpn.tunnel.Tunnel;

import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.util.Locale;

/**
 * 先向HTTP代理发CONNECT请求，收到200应答后原样转发
 */
public class HttpConnectTunnel extends Tunnel {
    /**
     * Collects reply bytes across reads until the blank line arrives; each byte becomes one char,
     * so the header is treated as single-byte text.
     */
    private final StringBuilder m_Response = new StringBuilder();
    private boolean m_TunnelEstablished;

    public HttpConnectTunnel(HttpConnectConfig config, Selector selector) throws Exception {
        super(config.ServerAddress, selector);
    }

    @Override
    protected void onConnected(ByteBuffer buffer) throws Exception {
        String host = m_DestAddress.getHostString() + ":" + m_DestAddress.getPort();
        // Example: destination example.com port 443 yields the request line CONNECT
        // example.com:443 HTTP/1.1 and the same value in the Host header.
        String request = String.format(Locale.US, "CONNECT %s HTTP/1.1\r\nHost: %s\r\n\r\n", host, host);
        buffer.clear();
        buffer.put(request.getBytes("US-ASCII"));
        buffer.flip();
        write(buffer, true);
        // Reading starts here only on this side, because the reply has to be parsed before the
        // brother may send anything.
        beginReceive();
    }

    @Override
    protected boolean isTunnelEstablished() {
        return m_TunnelEstablished;
    }

    @Override
    protected void beforeSend(ByteBuffer buffer) throws Exception {
    }

    /**
     * 读完应答头（到空行为止）；头后面的数据留在buffer里照常转发
     */
    @Override
    protected void afterReceived(ByteBuffer buffer) throws Exception {
        while (!m_TunnelEstablished && buffer.hasRemaining()) {
            m_Response.append((char) buffer.get());
            int length = m_Response.length();
            // Only the last four chars are searched, so each added byte costs a constant check.
            if (length >= 4 && m_Response.indexOf("\r\n\r\n", length - 4) >= 0) {
                String statusLine = m_Response.substring(0, m_Response.indexOf("\r\n"));
                if (!statusLine.matches("HTTP/1\\.[01] 200.*")) {
                    throw new Exception("Proxy refused: " + statusLine);
                }
                m_TunnelEstablished = true;
                onTunnelEstablished();
            }
        }
    }
}
