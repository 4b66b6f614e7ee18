/*
 * Checks the service's one-second timer through the main looper. With 2 s left and traffic sent
 * through an http proxy, each second of looper time lowers the left time, stores it in preferences
 * and reports the time and the speed. At zero the service disconnects and reports that in a fixed
 * order.
 */
package hotspot.hotspotvpn.service;

import android.os.Looper;

import hotspot.hotspotvpn.AppVpn;
import hotspot.hotspotvpn.host.LoopbackServers;
import hotspot.hotspotvpn.utils.SPUtil;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceVpnTest extends VpnTestBase {

    @Test
    public void timeCountsDownEachSecondAndStopsTheVpnAtZero() throws Exception {
        int echo = LoopbackServers.startEcho();
        int proxy = LoopbackServers.startTinyproxy(LoopbackServers.freePort());
        // Set before the start so the service counts down from 2 seconds.
        ServiceVpn.setLeftTime(2);
        startVpn("http://127.0.0.1:" + proxy);
        assertEchoes(connectThroughTun(echo), 2000);
        // Drops the start-up events, so index 0 below is the first tick's event.
        events.clear();

        // One second of main-looper time runs one tick of the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, ServiceVpn.getLeftTime(), 0);
        // Each tick also stores the left time in preferences under "lefttime".
        assertEquals(1f, (Float) SPUtil.getPreferences().get(AppVpn.getContext(), "lefttime", 0f), 0);
        assertTrue(ServiceVpn.isConnected);
        // both directions of the echo (and the proxy's answer) went through the tunnels
        assertEquals("time 1.0", events.get(0));
        assertTrue(events.get(1), events.get(1).matches("speed 4\\.\\dKB/s"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, ServiceVpn.getLeftTime(), 0);
        assertFalse(ServiceVpn.IsRunning || ServiceVpn.isConnected);
        // subList(2, 6) skips the first tick's two events and lists the second tick's in order.
        assertEquals("[time 0.0, speed 0B/s, status disconnected, disconnect]", events.subList(2, 6).toString());
    }
}
