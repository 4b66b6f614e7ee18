/*
 * Tunnel variant that forwards bytes unchanged. onConnected goes straight to onTunnelEstablished,
 * which starts reading on both sides; isTunnelEstablished is true from the start; and both data
 * hooks leave the buffer as it is.
 */
package hotspot.hotspotvpn.tunnel;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * 不加处理直接转发的隧道：本地连接，或直连目的地址
 */
public class RawTunnel extends Tunnel {

    public RawTunnel(InetSocketAddress serverAddress, Selector selector) throws Exception {
        super(serverAddress, selector);
    }

    public RawTunnel(SocketChannel innerChannel, Selector selector) {
        super(innerChannel, selector);
    }

    @Override
    protected void onConnected(ByteBuffer buffer) throws Exception {
        onTunnelEstablished();
    }

    @Override
    protected boolean isTunnelEstablished() {
        // Always true, so onReadable forwards every non-empty read to the brother at once, even
        // before this tunnel's connect has finished.
        return true;
    }

    @Override
    protected void beforeSend(ByteBuffer buffer) throws Exception {
    }

    @Override
    protected void afterReceived(ByteBuffer buffer) throws Exception {
    }
}
