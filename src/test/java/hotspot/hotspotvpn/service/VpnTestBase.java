/*
 * Base for service tests. startVpn sets the device id and the static ProxyUrl, registers the test
 * as a ServiceVpn status listener and then starts the service in the way Android would. The test's
 * listener methods append "kind value" strings to events in the order they are called. Static
 * helpers open sockets through the TUN and check echoes and closes. After each test the service is
 * stopped, the listener removed and the servers and the DNS property cleared.
 */
package hotspot.hotspotvpn.service;

import android.os.Looper;
import android.provider.Settings;

import hotspot.hotspotvpn.host.LoopbackServers;
import hotspot.hotspotvpn.host.TunKernel;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts ServiceVpn as Android would and records what it reports to its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VpnTestBase implements ServiceVpn.onStatusChangedListener {
    protected final List<String> events = new ArrayList<>();

    protected void startVpn(String proxyUrl) {
        // the device id Http.vpnConnectVoid sends, as AppHost sets it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "hotspot-host-device");
        // ProxyUrl is static and set before the service is created, so the service connects
        // through it.
        ServiceVpn.ProxyUrl = proxyUrl;
        // Registered before the start, so that the first events are recorded too.
        ServiceVpn.addOnStatusChangedListener(this);
        Robolectric.buildService(ServiceVpn.class).create().startCommand(0, 1);
        // Runs the main-thread work the start posted before the test goes on.
        idle();
    }

    @After
    public void stopVpn() {
        ServiceVpn.setIsRunning(false);
        // Lets the shutdown that the flag triggers run before the listener is removed.
        idle();
        // The listener list is static, so without removal this test instance would keep receiving
        // events in later tests.
        ServiceVpn.removeOnStatusChangedListener(this);
        LoopbackServers.stopAll();
        System.clearProperty("hotspotvpn.dns");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static InetSocketAddress loopback(int port) {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    public static Socket connectThroughTun(int port) throws Exception {
        return TunKernel.connect(loopback(port));
    }

    /**
     * Sends size random bytes on one thread and checks the same bytes come back.
     */
    public static void assertEchoes(final Socket socket, int size) throws Exception {
        final byte[] sent = new byte[size];
        new Random().nextBytes(sent);
        // Writing on its own thread keeps large echoes from blocking, because buffers fill up
        // while nobody reads.
        Thread writer = new Thread(() -> {
            try {
                socket.getOutputStream().write(sent);
            } catch (Exception ignored) {
            }
        });
        writer.start();
        byte[] received = new byte[size];
        // Blocks until size bytes have arrived, and throws EOFException if the peer closes sooner.
        new DataInputStream(socket.getInputStream()).readFully(received);
        writer.join();
        assertArrayEquals(sent, received);
    }

    public static void assertClosedByPeer(Socket socket) throws Exception {
        try {
            // -1 means an orderly close by the peer.
            assertEquals(-1, socket.getInputStream().read());
        } catch (SocketException reset) {
            // a reset closes it too
        }
    }

    @Override
    public void onStatusChanged(String status) {
        // Every event is stored as its kind and then its value, for example "status disconnected".
        events.add("status " + status);
    }

    @Override
    public void onLogReceived(String logString) {
        events.add("log " + logString);
    }

    @Override
    public void onToast(String msg) {
        events.add("toast " + msg);
    }

    @Override
    public void onTimeChange(float time) {
        events.add("time " + time);
    }

    @Override
    public void onDisconnect() {
        events.add("disconnect");
    }

    @Override
    public void onNetworkSpeed(String msg) {
        events.add("speed " + msg);
    }
}
