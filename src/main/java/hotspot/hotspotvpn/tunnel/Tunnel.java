/*
 * Wraps one non-blocking TCP socket registered on a shared Selector, with the tunnel itself as the
 * key attachment, and pairs it with a brother tunnel so that bytes read on one side are written to
 * the other. An outbound tunnel calls connect. Connection completion reaches onConnectable, and
 * the subclass handshake in onConnected ends with onTunnelEstablished, which turns on OP_READ for
 * both tunnels. Each read passes through this tunnel's afterReceived and then the brother's
 * beforeSend before it is written. Bytes the brother cannot send wait in its pending buffer, and
 * this tunnel stops reading until the brother's onWritable has drained them. Any exception in the
 * callbacks ends in dispose, which closes both sides.
 */
package hotspot.hotspotvpn.tunnel;

import hotspot.hotspotvpn.service.ServiceVpn;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一条TCP连接的NIO封装：连接服务器，与兄弟隧道互相转发；子类可加入握手和加解密
 */
public abstract class Tunnel {
    /**
     * 经过所有隧道的字节数，ServiceVpn每秒取一次算出网速
     */
    public static final AtomicLong TrafficBytes = new AtomicLong();

    /**
     * Target the far end should reach; set by connect before onConnected can run, so subclasses
     * can read it while building their handshake.
     */
    protected InetSocketAddress m_DestAddress;
    private final SocketChannel m_InnerChannel;
    private final Selector m_Selector;
    /**
     * One 16 KB buffer used for both the handshake in onConnected and every read. Each read clears
     * it, so more incoming data than 16 KB arrives over several readable events.
     */
    private final ByteBuffer m_Buffer = ByteBuffer.allocate(16 * 1024);
    /**
     * Null when the tunnel was built from an existing channel; connect dereferences it, so only
     * tunnels made with the address constructor may call connect.
     */
    private InetSocketAddress m_ServerEP;
    /**
     * Bytes accepted by write but not yet sent; while it has data remaining, OP_WRITE stays in the
     * interest set.
     */
    private ByteBuffer m_SendRemainBuffer;
    private Tunnel m_BrotherTunnel;
    /**
     * Set when this tunnel stopped reading because its brother's write backed up; the brother's
     * onWritable checks it to resume reading here.
     */
    private boolean m_ReadPaused;
    /**
     * Lets dispose run only once, which also stops the two brothers from calling dispose on each
     * other forever.
     */
    private boolean m_Disposed;

    public Tunnel(SocketChannel innerChannel, Selector selector) {
        m_InnerChannel = innerChannel;
        m_Selector = selector;
    }

    public Tunnel(InetSocketAddress serverAddress, Selector selector) throws Exception {
        m_InnerChannel = SocketChannel.open();
        m_InnerChannel.configureBlocking(false);
        m_Selector = selector;
        m_ServerEP = serverAddress;
    }

    /**
     * 连上服务器后调用，子类在这里握手，完成后调用onTunnelEstablished
     */
    protected abstract void onConnected(ByteBuffer buffer) throws Exception;

    protected abstract boolean isTunnelEstablished();

    /**
     * 发往本隧道的数据在写出前经过这里（加密）
     */
    protected abstract void beforeSend(ByteBuffer buffer) throws Exception;

    /**
     * 从本隧道读到的数据先经过这里（握手应答、解密）
     */
    protected abstract void afterReceived(ByteBuffer buffer) throws Exception;

    public void setBrotherTunnel(Tunnel brotherTunnel) {
        m_BrotherTunnel = brotherTunnel;
    }

    public void connect(InetSocketAddress destAddress) throws Exception {
        // 保护socket，让它绕过VPN，不再回到TUN
        if (!ServiceVpn.Instance.protect(m_InnerChannel.socket())) {
            throw new Exception("VPN protect socket failed.");
        }
        // An unresolved address is rebuilt from its host string and port; that InetSocketAddress
        // constructor attempts a DNS lookup before the connect below.
        if (m_ServerEP.isUnresolved()) {
            m_ServerEP = new InetSocketAddress(m_ServerEP.getHostString(), m_ServerEP.getPort());
        }
        m_DestAddress = destAddress;
        // Registered before connect so the key already exists with this tunnel attached when
        // connect readiness is reported.
        m_InnerChannel.register(m_Selector, SelectionKey.OP_CONNECT, this);
        if (m_InnerChannel.connect(m_ServerEP)) {
            // 立即连上时不会再有OP_CONNECT
            onConnectable();
        }
    }

    protected void beginReceive() throws Exception {
        m_ReadPaused = false;
        if (m_InnerChannel.isBlocking()) {
            m_InnerChannel.configureBlocking(false);
        }
        // Adds OP_READ while keeping any interest already set, such as OP_WRITE for pending data.
        updateOps(SelectionKey.OP_READ, 0);
    }

    /**
     * Re-registers with the current interest set plus add and minus remove; register on an already
     * registered channel updates the existing key. With no key yet the base is 0. Example:
     * READ|WRITE with add 0 and remove WRITE leaves READ.
     */
    private void updateOps(int add, int remove) throws ClosedChannelException {
        SelectionKey key = m_InnerChannel.keyFor(m_Selector);
        int ops = key == null ? 0 : key.interestOps();
        m_InnerChannel.register(m_Selector, (ops | add) & ~remove, this);
    }

    /**
     * 写不完的数据留到可写时再发，返回false表示还有数据没写出
     */
    protected boolean write(ByteBuffer buffer, boolean copyRemainData) throws Exception {
        // 还有旧数据没写完时，新数据只能排在它后面
        boolean queued = buffer != m_SendRemainBuffer && m_SendRemainBuffer != null && m_SendRemainBuffer.hasRemaining();
        if (!queued) {
            // Writes until the buffer is empty or the socket accepts zero bytes because its send
            // buffer is full.
            while (buffer.hasRemaining() && m_InnerChannel.write(buffer) > 0) {
            }
        }
        if (!buffer.hasRemaining()) {
            return true;
        }
        // With copyRemainData false the leftover stays in the caller's buffer; onWritable relies
        // on this by passing the pending buffer itself.
        if (copyRemainData) {
            int remain = m_SendRemainBuffer == null ? 0 : m_SendRemainBuffer.remaining();
            ByteBuffer copy = ByteBuffer.allocate(remain + buffer.remaining());
            if (remain > 0) {
                copy.put(m_SendRemainBuffer);
            }
            copy.put(buffer);
            copy.flip();
            m_SendRemainBuffer = copy;
            updateOps(SelectionKey.OP_WRITE, 0);
        }
        return false;
    }

    /**
     * Called by a subclass once its handshake is complete; it dereferences the brother, so
     * setBrotherTunnel must have run first.
     */
    protected void onTunnelEstablished() throws Exception {
        beginReceive();
        m_BrotherTunnel.beginReceive();
    }

    public void onConnectable() {
        try {
            // finishConnect returns false while the connection is still in progress; OP_CONNECT
            // then stays set and this method runs again later.
            if (m_InnerChannel.finishConnect()) {
                updateOps(0, SelectionKey.OP_CONNECT);
                onConnected(m_Buffer);
            }
        } catch (Exception e) {
            dispose();
        }
    }

    public void onReadable() {
        try {
            m_Buffer.clear();
            int bytesRead = m_InnerChannel.read(m_Buffer);
            // A negative count means end of stream; dispose also closes the brother.
            if (bytesRead < 0) {
                dispose();
                return;
            }
            // Counts raw bytes as read, before any handshake parsing or decryption.
            TrafficBytes.addAndGet(bytesRead);
            m_Buffer.flip();
            afterReceived(m_Buffer);
            // Nothing is forwarded while the handshake is still running, or when afterReceived
            // consumed all the bytes.
            if (isTunnelEstablished() && m_Buffer.hasRemaining()) {
                m_BrotherTunnel.beforeSend(m_Buffer);
                // On a short write the brother copies the unsent rest into its pending buffer and
                // enables OP_WRITE, so m_Buffer is free for the next read.
                if (!m_BrotherTunnel.write(m_Buffer, true)) {
                    // 兄弟写不动了，先停止读，等它写完再继续
                    m_ReadPaused = true;
                    updateOps(0, SelectionKey.OP_READ);
                }
            }
        } catch (Exception e) {
            dispose();
        }
    }

    public void onWritable() {
        try {
            // Runs while a pending buffer exists. When that buffer is fully sent, OP_WRITE is
            // dropped, and the brother resumes reading if it had paused for this tunnel.
            if (write(m_SendRemainBuffer, false)) {
                updateOps(0, SelectionKey.OP_WRITE);
                if (m_BrotherTunnel.m_ReadPaused) {
                    m_BrotherTunnel.beginReceive();
                }
            }
        } catch (Exception e) {
            dispose();
        }
    }

    /**
     * 关闭本隧道和它的兄弟
     */
    public void dispose() {
        if (m_Disposed) {
            return;
        }
        // Set before closing, so the brother's return call into dispose stops at the check above.
        m_Disposed = true;
        try {
            m_InnerChannel.close();
        } catch (Exception ignored) {
        }
        if (m_BrotherTunnel != null) {
            m_BrotherTunnel.dispose();
        }
    }
}
