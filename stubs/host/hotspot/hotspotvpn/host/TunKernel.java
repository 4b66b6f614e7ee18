package hotspot.hotspotvpn.host;

import hotspot.hotspotvpn.core.IPPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Plays the kernel's IP stack behind the TUN stand-in (ShadowTunBuilder): injects packets from the
 * VPN address, reads what the service writes back, and for TCP opens the real connection to the
 * service's TCP proxy from the NAT session's port, as the kernel does once the service has
 * rewritten the SYN.
 */
public class TunKernel {
    /**
     * 10.8.0.2, the address ServiceVpn gives the TUN.
     */
    public static final int VPN_ADDRESS = (10 << 24) | (8 << 16) | 2;

    /**
     * A TCP connection to dest through the TUN path: the SYN goes in, the rewritten SYN comes out,
     * then the socket connects to the proxy port it names. Reads time out after 15 s.
     */
    public static Socket connect(InetSocketAddress dest) throws IOException {
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        int port = socket.getLocalPort();
        inject(packet(IPPacket.TCP, port, dest, new byte[0]));
        IPPacket rewritten;
        do {
            rewritten = new IPPacket(receive());
        } while (rewritten.getProtocol() != IPPacket.TCP || rewritten.getSourcePort() != port);
        socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), rewritten.getDestinationPort()), 5000);
        socket.setSoTimeout(15000);
        return socket;
    }

    /**
     * An IPv4 packet from VPN_ADDRESS:srcPort to dest, checksums set: TCP gives a bare SYN, any
     * other protocol a UDP-shaped header followed by the payload.
     */
    public static byte[] packet(int protocol, int srcPort, InetSocketAddress dest, byte[] payload) {
        int header = protocol == IPPacket.TCP ? 20 : 8;
        byte[] data = new byte[20 + header + payload.length];
        data[0] = 0x45;
        IPPacket.writeShort(data, 2, data.length);
        data[8] = 64;
        data[9] = (byte) protocol;
        IPPacket.writeInt(data, 12, VPN_ADDRESS);
        System.arraycopy(dest.getAddress().getAddress(), 0, data, 16, 4);
        IPPacket.writeShort(data, 20, srcPort);
        IPPacket.writeShort(data, 22, dest.getPort());
        if (protocol == IPPacket.TCP) {
            data[32] = 0x50;
            data[33] = 0x02;
            IPPacket.writeShort(data, 34, 65535);
        } else {
            IPPacket.writeShort(data, 24, 8 + payload.length);
        }
        System.arraycopy(payload, 0, data, 20 + header, payload.length);
        new IPPacket(data).computeChecksums();
        return data;
    }

    public static void inject(byte[] packet) throws IOException {
        ShadowTunBuilder.peer().write(ByteBuffer.wrap(packet));
    }

    /**
     * The next packet the service wrote to the TUN; throws after 5 s without one.
     */
    public static byte[] receive() throws IOException {
        DatagramSocket socket = ShadowTunBuilder.peer().socket();
        socket.setSoTimeout(5000);
        DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
        socket.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }
}
