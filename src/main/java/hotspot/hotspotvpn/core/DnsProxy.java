/*
 * Forwards DNS queries from the tunnel to one DNS server and feeds the answers back into it. The
 * packet thread calls onDnsRequest, which copies the UDP payload, swaps its query ID for a 16-bit
 * counter, records who asked under that counter and sends it. The thread started by start receives
 * answers, looks them up by ID and rebuilds a full IPv4 and UDP packet for m_VpnOutput. The
 * constructor needs ServiceVpn.Instance to be set, and stop ends the receive loop by closing the
 * socket.
 */
package hotspot.hotspotvpn.core;

import hotspot.hotspotvpn.service.ServiceVpn;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DNS转发：TUN里发往53端口的查询经受保护的UDP socket发给DNS服务器，应答做成UDP包写回TUN
 */
public class DnsProxy implements Runnable {
    public boolean Stopped;

    private final DatagramSocket m_Client;
    private final InetSocketAddress m_DnsServer;
    private final OutputStream m_VpnOutput;
    private final ConcurrentHashMap<Integer, QueryState> m_QueryArray = new ConcurrentHashMap<>();
    private int m_QueryID;

    public DnsProxy(InetSocketAddress dnsServer, OutputStream vpnOutput) throws Exception {
        m_DnsServer = dnsServer;
        m_VpnOutput = vpnOutput;
        m_Client = new DatagramSocket(0);
        // protect keeps this socket's traffic outside the VPN, so queries to the DNS server do not
        // loop back into the tunnel.
        if (!ServiceVpn.Instance.protect(m_Client)) {
            throw new Exception("VPN protect socket failed.");
        }
    }

    public void start() {
        new Thread(this, "DnsProxyThread").start();
    }

    public void stop() {
        Stopped = true;
        m_Client.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2000];
        try {
            while (!Stopped) {
                DatagramPacket packet = new DatagramPacket(buffer, 28, buffer.length - 28);
                m_Client.receive(packet);
                onDnsResponse(buffer, packet.getLength());
            }
        } catch (Exception ignored) {
            // stop()关闭socket后receive抛出异常
        }
    }

    /**
     * 查询ID换成自己的编号，记下原来的ID和地址，应答回来时还原
     */
    public void onDnsRequest(IPPacket ipPacket) {
        // Skips the IP header and the 8-byte UDP header: with a 20-byte IP header and total length
        // 60, the query is bytes 28 to 59, 32 bytes long. Anything shorter than the 12-byte DNS
        // header is dropped.
        int offset = ipPacket.getHeaderLength() + 8;
        int length = ipPacket.getTotalLength() - offset;
        if (length < 12) {
            return;
        }
        QueryState state = new QueryState();
        state.ClientIP = ipPacket.getSourceIP();
        state.ClientPort = ipPacket.getSourcePort();
        state.RemoteIP = ipPacket.getDestinationIP();
        state.RemotePort = ipPacket.getDestinationPort();
        state.QueryID = IPPacket.readShort(ipPacket.m_Data, offset);
        byte[] query = new byte[length];
        System.arraycopy(ipPacket.m_Data, offset, query, 0, length);
        synchronized (this) {
            // The counter wraps to 16 bits, so 65535 is followed by 0, and an entry still
            // unanswered after 65536 later queries is overwritten.
            m_QueryID = (m_QueryID + 1) & 0xFFFF;
            IPPacket.writeShort(query, 0, m_QueryID);
            m_QueryArray.put(m_QueryID, state);
        }
        try {
            m_Client.send(new DatagramPacket(query, length, m_DnsServer));
        } catch (Exception ignored) {
        }
    }

    /**
     * buffer前28字节留给IP和UDP首部，应答从第28字节开始
     */
    private void onDnsResponse(byte[] buffer, int length) throws Exception {
        // Removing the entry means a second answer with the same ID finds nothing and is dropped.
        QueryState state = m_QueryArray.remove(IPPacket.readShort(buffer, 28));
        if (state == null || length < 12) {
            return;
        }
        IPPacket.writeShort(buffer, 28, state.QueryID);
        int totalLength = 28 + length;
        // Byte 0 is written before IPPacket is built, because the port setters locate the UDP
        // header from the header length stored here; 0x45 means version 4 with a 20-byte header,
        // matching the 28-byte layout.
        buffer[0] = 0x45;
        buffer[1] = 0;
        IPPacket.writeShort(buffer, 2, totalLength);
        IPPacket.writeInt(buffer, 4, 0);
        buffer[8] = 64;
        buffer[9] = IPPacket.UDP;
        IPPacket ipPacket = new IPPacket(buffer);
        // The reply is made to come from the address and port the client originally queried, not
        // from m_DnsServer, so it matches what the client sent.
        ipPacket.setSourceIP(state.RemoteIP);
        ipPacket.setDestinationIP(state.ClientIP);
        ipPacket.setSourcePort(state.RemotePort);
        ipPacket.setDestinationPort(state.ClientPort);
        IPPacket.writeShort(buffer, 24, 8 + length);
        ipPacket.computeChecksums();
        m_VpnOutput.write(buffer, 0, totalLength);
    }

    private static class QueryState {
        int ClientIP;
        int ClientPort;
        int RemoteIP;
        int RemotePort;
        int QueryID;
    }
}
