/*
 * Runs the VPN session. onStartCommand calls startVpn once per session, which loads ProxyUrl into
 * VpnProxyConfig, establishes a TUN interface for all IPv4 traffic, starts TcpProxyServer,
 * DnsProxy and a reader thread on run, then a one-second main-thread tick. The reader hands DNS to
 * DnsProxy and rewrites TCP packets to and from the local proxy. stopVpn tears this down and is
 * reached from the tick, setIsRunning(false), a start failure or onDestroy. The UI reads the
 * static fields and gets events on the main thread through listeners.
 */
package hotspot.hotspotvpn.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import hotspot.hotspotvpn.AppVpn;
import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.api.Http;
import hotspot.hotspotvpn.core.DnsProxy;
import hotspot.hotspotvpn.core.IPPacket;
import hotspot.hotspotvpn.core.NatSessionManager;
import hotspot.hotspotvpn.core.TcpProxyServer;
import hotspot.hotspotvpn.core.VpnProxyConfig;
import hotspot.hotspotvpn.tunnel.Tunnel;
import hotspot.hotspotvpn.utils.SPUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * VPN服务：建立TUN，把TCP包改写到本地TcpProxyServer，DNS交给DnsProxy；
 * 连接期间每秒扣减剩余时间并报告网速，时间用完或setIsRunning(false)时断开。
 */
public class ServiceVpn extends VpnService implements Runnable {
    /**
     * Set in onCreate and cleared in onDestroy; DnsProxy calls protect through it, and
     * setIsRunning uses it to stop the service.
     */
    public static ServiceVpn Instance;
    /**
     * Remaining time, lowered by one on each one-second tick.
     */
    public static float leftTime;
    /**
     * Must be set before the service starts; a null value makes loadProxyUrl throw and the start
     * fails.
     */
    public static String ProxyUrl;
    public static boolean IsRunning = false;
    public static boolean isConnected = false;
    public static boolean isInited = false;

    private static final String LOCAL_IP = "10.8.0.2";
    /**
     * The same address as LOCAL_IP packed big-endian, 0x0A080002, for comparing with packet
     * fields.
     */
    private static final int LOCAL_IP_INT = (10 << 24) | (8 << 16) | 2;
    private static final int MTU = 1500;
    /**
     * A copy-on-write list, so listeners can be added or removed while report is iterating.
     */
    private static final List<onStatusChangedListener> m_Listeners = new CopyOnWriteArrayList<>();

    private static final Handler MainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of startVpn until stopVpn; it makes repeated start commands and repeated
     * stops do nothing.
     */
    private boolean m_Running;
    private ParcelFileDescriptor m_VpnInterface;
    private FileChannel m_VpnInput;
    private FileOutputStream m_VpnOutput;
    private TcpProxyServer m_TcpProxyServer;
    private DnsProxy m_DnsProxy;

    public interface onStatusChangedListener {
        void onStatusChanged(String status);

        void onLogReceived(String logString);

        void onToast(String msg);

        void onTimeChange(float time);

        void onDisconnect();

        void onNetworkSpeed(String msg);
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        if (!m_Listeners.contains(listener)) {
            m_Listeners.add(listener);
        }
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        m_Listeners.remove(listener);
    }

    /**
     * 设置剩余时间，保存为Float并通知界面
     */
    public static void setLeftTime(float time) {
        leftTime = time;
        SPUtil.getPreferences().put(AppVpn.getContext(), "lefttime", time);
        report(TIME, null);
    }

    public static float getLeftTime() {
        return leftTime;
    }

    /**
     * 设为false时断开正在运行的VPN
     */
    public static void setIsRunning(boolean isRunning) {
        // Setting true only changes the flag; the VPN is started by starting the service.
        IsRunning = isRunning;
        if (!isRunning && Instance != null) {
            Instance.stopVpn();
        }
    }

    public static void setIsConnect(boolean connected) {
        isConnected = connected;
    }

    private static final int STATUS = 0, LOG = 1, TOAST = 2, TIME = 3, DISCONNECT = 4, SPEED = 5;

    /**
     * 监听器都在主线程里回调
     */
    private static void report(final int what, final String msg) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener listener : m_Listeners) {
                    switch (what) {
                        case STATUS:
                            listener.onStatusChanged(msg);
                            break;
                        case LOG:
                            listener.onLogReceived(msg);
                            break;
                        case TOAST:
                            listener.onToast(msg);
                            break;
                        case TIME:
                            // TIME ignores msg and reads leftTime when the message is delivered,
                            // so it reports the latest value rather than the one at posting.
                            listener.onTimeChange(leftTime);
                            break;
                        case DISCONNECT:
                            listener.onDisconnect();
                            break;
                        case SPEED:
                            listener.onNetworkSpeed(msg);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 转发DNS的服务器：系统属性 hotspotvpn.dns（host 或 host:port），默认 8.8.8.8
     */
    private static InetSocketAddress getDnsServer() {
        String[] dns = System.getProperty("hotspotvpn.dns", "8.8.8.8").split(":");
        return new InetSocketAddress(dns[0], dns.length > 1 ? Integer.parseInt(dns[1]) : 53);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!m_Running) {
            m_Running = true;
            try {
                startVpn();
            } catch (Exception e) {
                report(LOG, "start failed: " + e);
                report(TOAST, "VPN start failed: " + e.getMessage());
                // m_Running is already true here, so stopVpn goes on to close whatever startVpn
                // had opened.
                stopVpn();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVpn();
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }

    private void startVpn() throws Exception {
        IsRunning = true;
        report(STATUS, "connecting");
        VpnProxyConfig.Instance.loadProxyUrl(ProxyUrl);
        InetSocketAddress dnsServer = getDnsServer();
        Builder builder = new Builder();
        builder.setMtu(MTU);
        builder.addAddress(InetAddress.getByName(LOCAL_IP), 32);
        builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
        builder.addDnsServer(dnsServer.getAddress());
        builder.setSession(getString(R.string.app_name));
        m_VpnInterface = builder.establish();
        // establish returns null when the app has not been prepared for VPN use.
        if (m_VpnInterface == null) {
            throw new Exception("VPN permission not granted.");
        }
        m_VpnOutput = new FileOutputStream(m_VpnInterface.getFileDescriptor());
        m_VpnInput = new FileInputStream(m_VpnInterface.getFileDescriptor()).getChannel();
        // Port 0 lets the system choose; the reader thread takes this server's Port as the
        // redirect target, so the server must exist before that thread starts.
        m_TcpProxyServer = new TcpProxyServer(0);
        m_TcpProxyServer.start();
        m_DnsProxy = new DnsProxy(dnsServer, m_VpnOutput);
        m_DnsProxy.start();
        // The reader thread starts last, since run copies the fields set above into locals.
        new Thread(this, "VPNServiceThread").start();

        isConnected = true;
        report(STATUS, "connected");
        Http.vpnConnectVoid(this);
        // The traffic counter is reset so the first tick counts only bytes since connecting.
        Tunnel.TrafficBytes.set(0);
        MainHandler.postDelayed(m_TimeTick, 1000);
    }

    /**
     * 每秒扣一秒剩余时间并报告这一秒经过隧道的字节数，时间到0就断开
     */
    private final Runnable m_TimeTick = new Runnable() {
        @Override
        public void run() {
            if (!m_Running) {
                return;
            }
            // Clamped at zero: with leftTime 2.5 the ticks give 1.5, 0.5 and then 0, and at 0 the
            // VPN stops.
            setLeftTime(Math.max(0, leftTime - 1));
            // getAndSet returns the bytes counted since the previous tick and restarts the count.
            report(SPEED, formatSpeed(Tunnel.TrafficBytes.getAndSet(0)));
            if (leftTime <= 0) {
                stopVpn();
            } else {
                MainHandler.postDelayed(this, 1000);
            }
        }
    };

    private static String formatSpeed(long bytes) {
        if (bytes < 1024) {
            return bytes + "B/s";
        }
        // 1023 bytes give "1023B/s" and 1536 give "1.5KB/s"; Locale.US keeps the decimal point a
        // dot.
        return String.format(Locale.US, "%.1fKB/s", bytes / 1024f);
    }

    private void stopVpn() {
        if (!m_Running) {
            return;
        }
        m_Running = false;
        IsRunning = false;
        isConnected = false;
        MainHandler.removeCallbacks(m_TimeTick);
        if (m_TcpProxyServer != null) {
            m_TcpProxyServer.stop();
        }
        if (m_DnsProxy != null) {
            m_DnsProxy.stop();
        }
        try {
            // 关闭channel会唤醒阻塞在read上的线程
            if (m_VpnInput != null) {
                m_VpnInput.close();
            }
            if (m_VpnInterface != null) {
                m_VpnInterface.close();
            }
        } catch (Exception ignored) {
        }
        m_TcpProxyServer = null;
        m_DnsProxy = null;
        m_VpnInput = null;
        m_VpnInterface = null;
        // Sessions are cleared so port mappings do not carry into the next connection.
        NatSessionManager.clearAllSessions();
        report(STATUS, "disconnected");
        report(DISCONNECT, null);
        // stopSelf leads to onDestroy, whose stopVpn call returns at once because m_Running is
        // already false.
        stopSelf();
    }

    /**
     * 从TUN读包的线程
     */
    @Override
    public void run() {
        // Local copies keep these references valid after stopVpn sets the fields to null.
        FileChannel input = m_VpnInput;
        FileOutputStream output = m_VpnOutput;
        TcpProxyServer tcpProxyServer = m_TcpProxyServer;
        DnsProxy dnsProxy = m_DnsProxy;
        byte[] packet = new byte[MTU + 100];
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        try {
            while (true) {
                buffer.clear();
                int size = input.read(buffer);
                if (size < 0) {
                    break;
                }
                // Reads shorter than 20 bytes, the minimum IPv4 header, are skipped.
                if (size >= 20) {
                    onIPPacketReceived(new IPPacket(packet), output, tcpProxyServer, dnsProxy);
                }
            }
        } catch (Exception e) {
            // A read failing because stopVpn closed the channel is expected and not logged.
            if (input.isOpen()) {
                report(LOG, "VPN read error: " + e);
            }
        }
    }

    /**
     * TCP包改写到本地代理（以及代理的回包改回原地址），UDP 53交给DNS转发，其余的包丢弃
     */
    private void onIPPacketReceived(IPPacket ipPacket, FileOutputStream output, TcpProxyServer tcpProxyServer, DnsProxy dnsProxy) throws Exception {
        // Only IPv4 packets sent from the tunnel address are handled; anything else is dropped.
        if (ipPacket.getVersion() != 4 || ipPacket.getSourceIP() != LOCAL_IP_INT) {
            return;
        }
        if (ipPacket.getProtocol() == IPPacket.UDP && ipPacket.getDestinationPort() == 53) {
            dnsProxy.onDnsRequest(ipPacket);
            return;
        }
        if (ipPacket.getProtocol() != IPPacket.TCP) {
            return;
        }
        int srcPort = ipPacket.getSourcePort();
        if (srcPort == tcpProxyServer.Port) {
            // 代理发回的包：改成从原目的地址发回
            NatSessionManager.NatSession session = NatSessionManager.getSession(ipPacket.getDestinationPort());
            if (session == null) {
                return;
            }
            ipPacket.setSourceIP(ipPacket.getDestinationIP());
            ipPacket.setSourcePort(session.RemotePort);
            ipPacket.setDestinationIP(LOCAL_IP_INT);
        } else {
            NatSessionManager.NatSession session = NatSessionManager.getSession(srcPort);
            if (session == null || session.RemoteIP != ipPacket.getDestinationIP() || session.RemotePort != ipPacket.getDestinationPort()) {
                // A source port reused for a different destination gets its session replaced.
                NatSessionManager.createSession(srcPort, ipPacket.getDestinationIP(), ipPacket.getDestinationPort());
            }
            ipPacket.setSourceIP(ipPacket.getDestinationIP());
            ipPacket.setDestinationIP(LOCAL_IP_INT);
            ipPacket.setDestinationPort(tcpProxyServer.Port);
        }
        // Addresses and ports have changed, so both checksums must be redone before the packet
        // goes back into the tunnel.
        ipPacket.computeChecksums();
        output.write(ipPacket.m_Data, 0, ipPacket.getTotalLength());
    }
}
