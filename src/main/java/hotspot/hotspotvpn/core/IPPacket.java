/*
 * Reads and writes IPv4 header fields and TCP or UDP ports directly in a byte array, all in
 * big-endian network order. The object keeps the array it is given, so every setter changes that
 * array. Ports are found from the header length in byte 0, and after any address or port change
 * computeChecksums must run before the packet is written.
 */
package hotspot.hotspotvpn.core;

/**
 * 读写一个IPv4包的首部：地址、TCP/UDP端口和校验和（包从数组开头开始）
 */
public class IPPacket {
    public static final int TCP = 6;
    public static final int UDP = 17;

    public final byte[] m_Data;

    public IPPacket(byte[] data) {
        m_Data = data;
    }

    public int getVersion() {
        return (m_Data[0] >> 4) & 0x0F;
    }

    public int getHeaderLength() {
        // The low four bits count 32-bit words: 0x45 gives 5 × 4 = 20 bytes.
        return (m_Data[0] & 0x0F) * 4;
    }

    public int getTotalLength() {
        return readShort(m_Data, 2);
    }

    public int getProtocol() {
        return m_Data[9] & 0xFF;
    }

    public int getSourceIP() {
        return readInt(m_Data, 12);
    }

    public void setSourceIP(int ip) {
        writeInt(m_Data, 12, ip);
    }

    public int getDestinationIP() {
        return readInt(m_Data, 16);
    }

    public void setDestinationIP(int ip) {
        writeInt(m_Data, 16, ip);
    }

    /**
     * TCP和UDP的端口都在传输层首部的开头
     */
    public int getSourcePort() {
        return readShort(m_Data, getHeaderLength());
    }

    public void setSourcePort(int port) {
        writeShort(m_Data, getHeaderLength(), port);
    }

    public int getDestinationPort() {
        return readShort(m_Data, getHeaderLength() + 2);
    }

    public void setDestinationPort(int port) {
        writeShort(m_Data, getHeaderLength() + 2, port);
    }

    /**
     * 重新计算IP首部校验和，以及带伪首部的TCP或UDP校验和
     */
    public void computeChecksums() {
        int ihl = getHeaderLength();
        writeShort(m_Data, 10, 0);
        writeShort(m_Data, 10, checksum(0, m_Data, 0, ihl));

        // The transport checksum sits 16 bytes into a TCP header and 6 bytes into a UDP header; it
        // is zeroed first so it is not summed into itself.
        int offset = ihl + (getProtocol() == TCP ? 16 : 6);
        int length = getTotalLength() - ihl;
        writeShort(m_Data, offset, 0);
        // 伪首部：源地址、目的地址、协议、传输层长度
        int sum = checksumSum(0, m_Data, 12, 8) + getProtocol() + length;
        int result = checksum(sum, m_Data, ihl, length);
        // In UDP a zero checksum means none was computed, so a real result of zero is sent as
        // 0xFFFF.
        if (result == 0 && getProtocol() == UDP) {
            result = 0xFFFF;
        }
        writeShort(m_Data, offset, result);
    }

    private static int checksumSum(int sum, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i += 2) {
            int high = (data[offset + i] & 0xFF) << 8;
            // An odd final byte is taken as the high half of a word padded with zero.
            sum += i + 1 < length ? high | (data[offset + i + 1] & 0xFF) : high;
        }
        return sum;
    }

    private static int checksum(int sum, byte[] data, int offset, int length) {
        sum = checksumSum(sum, data, offset, length);
        // Folds carries back in until the sum fits 16 bits: 0x1A0005 becomes 0x0005 + 0x1A =
        // 0x001F, and the complement returned is 0xFFE0.
        while ((sum >> 16) > 0) {
            sum = (sum & 0xFFFF) + (sum >>> 16);
        }
        return ~sum & 0xFFFF;
    }

    public static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static int readInt(byte[] data, int offset) {
        return (readShort(data, offset) << 16) | readShort(data, offset + 2);
    }

    public static void writeInt(byte[] data, int offset, int value) {
        writeShort(data, offset, value >>> 16);
        writeShort(data, offset + 2, value);
    }

    public static String ipToString(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
