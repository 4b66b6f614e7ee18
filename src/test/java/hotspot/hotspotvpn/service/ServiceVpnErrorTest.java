/*
 * Runs ServiceVpn against loopback servers to check how it handles faults. A wrong password or a
 * closed proxy fails only the connection that used it, while an earlier good connection keeps
 * echoing. UDP packets that are not to port 53, and a packet marked as ICMP, are passed over, and
 * only the DNS query gets an answer back through the TUN. That answer is checked byte for byte,
 * along with its addresses, its lengths and both checksums, which onesComplementSum recomputes.
 */
package hotspot.hotspotvpn.service;

import hotspot.hotspotvpn.core.IPPacket;
import hotspot.hotspotvpn.core.VpnProxyConfig;
import hotspot.hotspotvpn.host.LoopbackServers;
import hotspot.hotspotvpn.host.TunKernel;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceVpnErrorTest extends VpnTestBase {

    @Test
    public void wrongPasswordOrClosedProxyFailsThatConnectionOnly() throws Exception {
        int echo = LoopbackServers.startEcho();
        // A shadowsocks server with cipher aes-128-cfb and password "right".
        int ss = LoopbackServers.startShadowsocks(LoopbackServers.freePort(), "aes-128-cfb", "right");
        startVpn("ss://aes-128-cfb:right@127.0.0.1:" + ss);
        Socket good = connectThroughTun(echo);
        assertEchoes(good, 1000);

        // ss-server reads a wrong key's header as a random address: it holds the connection in
        // silence (against probing), closes it, or connects there; the echo server never gets it.
        VpnProxyConfig.Instance.loadProxyUrl("ss://aes-128-cfb:wrong@127.0.0.1:" + ss);
        // Each connectThroughTun uses the proxy URL loaded last, while good keeps its own tunnel.
        Socket wrong = connectThroughTun(echo);
        wrong.getOutputStream().write("hello".getBytes());
        wrong.setSoTimeout(2000);
        byte[] answer = new byte[5];
        try {
            // readFully throws when the peer closes or the 2000 ms timeout passes, and answer then
            // holds zeros or part of the data.
            new DataInputStream(wrong.getInputStream()).readFully(answer);
        } catch (IOException closedOrSilent) {
        }
        assertFalse(Arrays.equals("hello".getBytes(), answer));
        // Nothing listens on a fresh free port, so a connection through this proxy fails.
        VpnProxyConfig.Instance.loadProxyUrl("http://127.0.0.1:" + LoopbackServers.freePort());
        assertClosedByPeer(connectThroughTun(echo));

        // The first connection is unaffected by the two failures.
        assertEchoes(good, 1000);
        assertTrue(ServiceVpn.isConnected);
    }

    @Test
    public void otherPacketsArePassedOverAndDnsAnswersComeBackWithRightChecksums() throws Exception {
        // The DNS stand-in answers with the query, its QR bit set, and four extra bytes.
        final DatagramSocket dns = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Serves one query only and then the thread ends.
        new Thread(() -> {
            try {
                DatagramPacket query = new DatagramPacket(new byte[512], 512);
                dns.receive(query);
                byte[] answer = Arrays.copyOf(query.getData(), query.getLength() + 4);
                // Sets the top bit of byte 2, the QR flag that marks a reply.
                answer[2] |= 0x80;
                dns.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
            } catch (Exception ignored) {
            }
        }).start();
        // The property holds the address of the local DNS socket. VpnTestBase clears it after each
        // test.
        System.setProperty("hotspotvpn.dns", "127.0.0.1:" + dns.getLocalPort());
        startVpn("http://127.0.0.1:" + LoopbackServers.freePort());

        byte[] query = {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 'a', 0, 0, 1, 0, 1};
        // UDP to port 123, which is not DNS.
        TunKernel.inject(TunKernel.packet(IPPacket.UDP, 40000, loopback(123), query));
        byte[] icmp = TunKernel.packet(IPPacket.UDP, 40000, loopback(0), new byte[8]);
        // Byte 9 of the IPv4 header is the protocol, and 1 marks the packet as ICMP.
        icmp[9] = 1;
        TunKernel.inject(icmp);
        TunKernel.inject(TunKernel.packet(IPPacket.UDP, 40000, loopback(53), query));

        // The first packet back is the DNS answer: the two before it were passed over.
        byte[] data = TunKernel.receive();
        IPPacket answer = new IPPacket(data);
        assertEquals(IPPacket.UDP, answer.getProtocol());
        assertEquals("127.0.0.1:53 -> 10.8.0.2:40000", IPPacket.ipToString(answer.getSourceIP()) + ":" + answer.getSourcePort()
                + " -> " + IPPacket.ipToString(answer.getDestinationIP()) + ":" + answer.getDestinationPort());
        byte[] expected = Arrays.copyOf(query, query.length + 4);
        expected[2] |= 0x80;
        // The payload starts at 28: a 20-byte IP header followed by an 8-byte UDP header.
        assertArrayEquals(expected, Arrays.copyOfRange(data, 28, data.length));
        assertEquals(data.length, answer.getTotalLength());
        // The UDP length field at offset 24 equals the packet length minus the 20-byte IP header.
        assertEquals(data.length - 20, IPPacket.readShort(data, 24));
        // An Internet checksum over data that includes it sums to 0xFFFF.
        assertEquals(0xFFFF, onesComplementSum(data, 0, 20, 0));
        // Pseudo-header sum: the source and destination addresses at bytes 12 to 19, plus the
        // protocol and the UDP length.
        int pseudo = onesComplementSum(data, 12, 8, IPPacket.UDP + data.length - 20);
        assertEquals(0xFFFF, onesComplementSum(data, 20, data.length - 20, pseudo));
        assertTrue(ServiceVpn.isConnected);
        dns.close();
    }

    /**
     * Adds bytes as big-endian 16-bit words, where even positions are high bytes and an odd
     * trailing byte is padded with zero, then folds the carries back in. Example:
     * 0xFF,0xFF,0x00,0x01 gives 0xFFFF + 0x0001 = 0x10000, which folds to 0x0001.
     */
    private static int onesComplementSum(byte[] data, int offset, int length, int sum) {
        for (int i = 0; i < length; i++) {
            sum += (data[offset + i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
        }
        while (sum > 0xFFFF) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return sum;
    }
}
