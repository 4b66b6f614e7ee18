package hotspot.hotspotvpn.service;

import android.os.Looper;

import hotspot.hotspotvpn.AppVpn;
import hotspot.hotspotvpn.host.LoopbackServers;
import hotspot.hotspotvpn.utils.SPUtil;

import org.junit.Test;

import java.net.Socket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceVpnTest extends VpnTestBase {

    @Test
    public void connectionThroughShadowsocksCarriesBytesBothWaysUntilDisconnect() throws Exception {
        int echo = LoopbackServers.startEcho();
        int ss = LoopbackServers.startShadowsocks("aes-256-cfb", "s3cret:pw");
        startVpn("ss://aes-256-cfb:s3cret:pw@127.0.0.1:" + ss);
        assertTrue(events.toString(), ServiceVpn.IsRunning && ServiceVpn.isConnected);
        assertTrue(events.contains("status connected"));

        Socket socket = connectThroughTun(echo);
        assertEchoes(socket, 300000);

        ServiceVpn.setIsRunning(false);
        idle();
        assertFalse(ServiceVpn.isConnected);
        assertTrue(events.contains("status disconnected"));
        assertTrue(events.contains("disconnect"));
        assertClosedByPeer(socket);
    }

    @Test
    public void connectionThroughHttpConnectProxyCarriesBytesBothWays() throws Exception {
        int echo = LoopbackServers.startEcho();
        int proxy = LoopbackServers.startTinyproxy();
        startVpn("http://127.0.0.1:" + proxy);

        assertEchoes(connectThroughTun(echo), 100000);
    }

    @Test
    public void timeCountsDownEachSecondAndStopsTheVpnAtZero() throws Exception {
        int echo = LoopbackServers.startEcho();
        int proxy = LoopbackServers.startTinyproxy();
        ServiceVpn.setLeftTime(2);
        startVpn("http://127.0.0.1:" + proxy);
        assertEchoes(connectThroughTun(echo), 2000);
        events.clear();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, ServiceVpn.getLeftTime(), 0);
        assertEquals(1f, (Float) SPUtil.getPreferences().get(AppVpn.getContext(), "lefttime", 0f), 0);
        assertTrue(ServiceVpn.isConnected);
        // both directions of the echo (and the proxy's answer) went through the tunnels
        assertEquals("time 1.0", events.get(0));
        assertTrue(events.get(1), events.get(1).matches("speed 4\\.\\dKB/s"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, ServiceVpn.getLeftTime(), 0);
        assertFalse(ServiceVpn.IsRunning || ServiceVpn.isConnected);
        assertEquals("[time 0.0, speed 0B/s, status disconnected, disconnect]", events.subList(2, 6).toString());
    }
}
