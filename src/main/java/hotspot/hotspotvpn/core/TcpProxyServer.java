/*
 * Runs the local end of the TCP redirection. Connections rewritten by ServiceVpn arrive at this
 * server socket, and each is paired with a tunnel to its original destination found through
 * NatSessionManager. One Selector thread drives accept, connect, read and write events for all of
 * them. stop sets Stopped, closes the server channel and wakes the selector; on leaving the loop,
 * every registered channel and the selector are closed.
 */
package hotspot.hotspotvpn.core;

import hotspot.hotspotvpn.tunnel.Tunnel;
import hotspot.hotspotvpn.tunnel.TunnelFactory;
import hotspot.hotspotvpn.utils.FileUtil;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * 本地TCP代理：TUN里的TCP包被改写后连到这里，按NAT会话找到原目的地，经代理隧道转发。
 * 所有连接在同一个Selector线程里双向转发。
 */
public class TcpProxyServer implements Runnable {
    public boolean Stopped;
    public int Port;

    private final Selector m_Selector;
    private final ServerSocketChannel m_ServerSocketChannel;

    public TcpProxyServer(int port) throws Exception {
        m_Selector = Selector.open();
        m_ServerSocketChannel = ServerSocketChannel.open();
        m_ServerSocketChannel.configureBlocking(false);
        m_ServerSocketChannel.socket().bind(new InetSocketAddress(port));
        m_ServerSocketChannel.register(m_Selector, SelectionKey.OP_ACCEPT);
        // With port 0 the system picks a free port; Port holds the one actually bound, which
        // ServiceVpn uses as the redirect target.
        Port = m_ServerSocketChannel.socket().getLocalPort();
    }

    public void start() {
        new Thread(this, "TcpProxyServerThread").start();
    }

    public void stop() {
        Stopped = true;
        try {
            m_ServerSocketChannel.close();
        } catch (Exception ignored) {
        }
        // wakeup makes a blocked select return so the loop can see Stopped.
        m_Selector.wakeup();
    }

    @Override
    public void run() {
        try {
            while (!Stopped) {
                m_Selector.select();
                Iterator<SelectionKey> keys = m_Selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // Selected keys must be removed by hand, or the same key would be handled
                    // again on the next pass.
                    keys.remove();
                    if (!key.isValid()) {
                        continue;
                    }
                    if (key.isAcceptable()) {
                        onAccepted();
                    } else if (key.isConnectable()) {
                        ((Tunnel) key.attachment()).onConnectable();
                    } else {
                        if (key.isReadable()) {
                            ((Tunnel) key.attachment()).onReadable();
                        }
                        // onReadable may close the tunnel, so validity is checked again before
                        // writing.
                        if (key.isValid() && key.isWritable()) {
                            ((Tunnel) key.attachment()).onWritable();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions caused by stop closing channels are expected and not logged.
            if (!Stopped) {
                FileUtil.writeLogSocketContent("TcpProxyServer: " + e);
            }
        } finally {
            // 停止时关掉所有还开着的连接
            for (SelectionKey key : m_Selector.keys()) {
                try {
                    key.channel().close();
                } catch (Exception ignored) {
                }
            }
            try {
                m_Selector.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void onAccepted() {
        Tunnel localTunnel = null;
        try {
            SocketChannel localChannel = m_ServerSocketChannel.accept();
            if (localChannel == null) {
                return;
            }
            localTunnel = TunnelFactory.wrap(localChannel, m_Selector);
            // The accepted socket's remote port is the app's original source port, because
            // ServiceVpn keeps that port when rewriting, so it is the key of the session.
            NatSessionManager.NatSession session = NatSessionManager.getSession(localChannel.socket().getPort());
            if (session == null) {
                throw new Exception("No session for port " + localChannel.socket().getPort());
            }
            InetSocketAddress destAddress = InetSocketAddress.createUnresolved(IPPacket.ipToString(session.RemoteIP), session.RemotePort);
            Tunnel remoteTunnel = TunnelFactory.createTunnelByConfig(destAddress, m_Selector);
            // Each tunnel is linked to the other before connecting, so data arriving on either
            // side has somewhere to go.
            remoteTunnel.setBrotherTunnel(localTunnel);
            localTunnel.setBrotherTunnel(remoteTunnel);
            remoteTunnel.connect(destAddress);
        } catch (Exception e) {
            FileUtil.writeLogSocketContent("accept: " + e);
            // Without a session, or on any other failure, the accepted connection is disposed so
            // it does not stay registered with the selector.
            if (localTunnel != null) {
                localTunnel.dispose();
            }
        }
    }
}
