/*
 * Shadowsocks client tunnel. Once connected, it sends the destination as an encrypted address
 * header and marks itself established straight away, without waiting for a reply. From then on
 * beforeSend encrypts and afterReceived decrypts each buffer in place. One cipher object does
 * both, with separate stream state for each direction.
 */
package hotspot.hotspotvpn.tunnel.shadowsocks;

import hotspot.hotspotvpn.tunnel.Tunnel;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;

/**
 * shadowsocks隧道：连上后先发加密的目的地址头，之后双向都是ICrypt的加密流
 */
public class ShadowsocksTunnel extends Tunnel {
    private final ICrypt m_Encryptor;
    private boolean m_TunnelEstablished;

    public ShadowsocksTunnel(ShadowsocksConfig config, Selector selector) throws Exception {
        super(config.ServerAddress, selector);
        m_Encryptor = new AesCfbCrypt(config.EncryptMethod, config.Password);
    }

    /**
     * 地址头：ATYP 1 + IPv4 或 ATYP 3 + 长度 + 域名，然后是两字节端口
     */
    @Override
    protected void onConnected(ByteBuffer buffer) throws Exception {
        String host = m_DestAddress.getHostString();
        buffer.clear();
        // Dotted four-part numeric text uses type 1 with four address bytes; any other host string
        // is sent as type 3 with a one-byte length and the UTF-8 bytes.
        if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            buffer.put((byte) 0x01);
            buffer.put(InetAddress.getByName(host).getAddress());
        } else {
            byte[] domain = host.getBytes("UTF-8");
            buffer.put((byte) 0x03);
            buffer.put((byte) domain.length);
            buffer.put(domain);
        }
        // Port as two big-endian bytes, the ByteBuffer default order; example: 443 gives 0x01
        // 0xBB.
        buffer.putShort((short) m_DestAddress.getPort());
        buffer.flip();
        // Encrypted by the same stream as all later data, so this header is what carries the
        // random IV in front.
        beforeSend(buffer);
        write(buffer, true);
        m_TunnelEstablished = true;
        onTunnelEstablished();
    }

    @Override
    protected boolean isTunnelEstablished() {
        return m_TunnelEstablished;
    }

    @Override
    protected void beforeSend(ByteBuffer buffer) throws Exception {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        replaceContent(buffer, m_Encryptor.encrypt(bytes));
    }

    @Override
    protected void afterReceived(ByteBuffer buffer) throws Exception {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        replaceContent(buffer, m_Encryptor.decrypt(bytes));
    }

    /**
     * Writes the new bytes back from position 0 and flips. They must fit the buffer's capacity,
     * and the first encrypted buffer is 16 bytes longer than its plaintext.
     */
    private static void replaceContent(ByteBuffer buffer, byte[] bytes) {
        buffer.clear();
        buffer.put(bytes);
        buffer.flip();
    }
}
