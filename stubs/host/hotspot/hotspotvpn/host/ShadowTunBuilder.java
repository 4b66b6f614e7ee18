package hotspot.hotspotvpn.host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * Stands in for the TUN device that VpnService.Builder.establish() opens on Android, which
 * Robolectric cannot do. establish() gives the service one end of a connected pair of loopback UDP
 * channels, one IP packet per datagram; the other end, {@link #peer()}, is for the run or test that
 * plays the kernel. addDnsServer takes any address, so a loopback DNS stand-in can be set.
 */
@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    private static DatagramChannel tun;
    private static DatagramChannel peer;

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        DatagramChannel device = DatagramChannel.open().bind(loopback);
        DatagramChannel kernel = DatagramChannel.open().bind(loopback);
        device.connect(kernel.getLocalAddress());
        kernel.connect(device.getLocalAddress());
        if (peer != null) {
            peer.close();
        }
        // The service closes the fd through the descriptor; the channel is kept only so that it
        // is not collected (and the fd closed) while the service reads it.
        tun = device;
        peer = kernel;
        Field fd = device.getClass().getDeclaredField("fd");
        fd.setAccessible(true);
        return new ParcelFileDescriptor((FileDescriptor) fd.get(device));
    }

    /**
     * The kernel's end of the TUN the service established last.
     */
    public static DatagramChannel peer() {
        return peer;
    }
}
