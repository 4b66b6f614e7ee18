/*
 * Drives a full connect through MainActivity. connect() starts the loopback proxies and an echo
 * server, launches the app and makes VpnService.prepare ask for consent. It then grants the
 * consent and starts the service from the intent the app queued, in the way Android would. The
 * tests check traffic through the TUN, the backend's counters, a server change while connected,
 * and running out of time. Each test must call connect() first, because toggle and echo are set
 * only there.
 */
package hotspot.hotspotvpn.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import hotspot.hotspotvpn.AppTestBase;
import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.host.AppHost;
import hotspot.hotspotvpn.host.LoopbackServers;
import hotspot.hotspotvpn.service.ServiceVpn;
import hotspot.hotspotvpn.service.VpnTestBase;
import hotspot.hotspotvpn.view.ArcVpnProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppTestBase {
    private ToggleButton toggle;
    /**
     * Port of the loopback echo server that traffic through the TUN is checked against.
     */
    private int echo;

    /**
     * Toggle on; the user gives consent on the screen it opens; the service starts as Android
     * starts it.
     */
    private void connect() throws Exception {
        LoopbackServers.startServersOf(AppHost.SERVER_FILE);
        echo = LoopbackServers.startEcho();
        launch();
        // Gives the start-up work 1.5 s of simulated time before the toggle is used.
        AppHost.settle(1500);
        // A non-null prepare result means consent is still needed, so the toggle makes the app
        // start the consent activity for a result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        toggle = (ToggleButton) main.findViewById(R.id.toggle_button_connect);
        toggle.performClick();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // RESULT_OK stands for the user accepting, after which the app asks for ServiceVpn to
        // start.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        startRequestedService();
    }

    private void startRequestedService() throws Exception {
        // Takes the service intent the app queued and runs create and then onStartCommand with
        // flags 0 and start id 1. getNextStartedService also removes that intent from the queue.
        Robolectric.buildService(ServiceVpn.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        AppHost.settle(200);
    }

    /**
     * A TCP connection through the TUN to the echo server carries bytes both ways.
     */
    private Socket assertEchoes() throws Exception {
        Socket socket = VpnTestBase.connectThroughTun(echo);
        // 20000 bytes is enough to fill socket buffers, so both directions are really exercised.
        VpnTestBase.assertEchoes(socket, 20000);
        return socket;
    }

    @Test
    public void toggleConnectsThroughShadowsocksAndDisconnects() throws Exception {
        connect();
        Socket socket = assertEchoes();
        assertTrue(toggle.isChecked());
        assertTrue(ServiceVpn.isConnected);
        assertFalse(main.findViewById(R.id.connect_heartbeat).willNotDraw());
        // The ss URL in use for the first server once the service has connected.
        assertEquals("ss://aes-256-cfb:hotspot@127.0.0.1:18388", ServiceVpn.ProxyUrl);
        // The backend has counted exactly one connect for this device's id.
        assertEquals(1, backend.getConnects(cuid()));

        toggle.performClick();
        AppHost.settle(300);
        assertFalse(toggle.isChecked());
        assertFalse(ServiceVpn.IsRunning || ServiceVpn.isConnected);
        assertEquals(0, ((ArcVpnProgress) main.findViewById(R.id.arc_progress)).getAngle(), 0);
        // On disconnect the app sends the remaining seconds to the backend, and they match the
        // service's leftTime.
        assertEquals(Integer.valueOf((int) ServiceVpn.leftTime), backend.getLeftTime(cuid()));
        // Ending the VPN closes connections made through it.
        VpnTestBase.assertClosedByPeer(socket);
    }

    @Test
    public void serverChangeWhileConnectedRestartsOnceThroughTheNewProxy() throws Exception {
        connect();
        click(R.id.linearlayout_connect_server);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CountryServerListActivity list = Robolectric.buildActivity(CountryServerListActivity.class, request).setup().get();
        AppHost.settle(1000);
        ((RecyclerView) list.findViewById(R.id.recyclerview_server)).getChildAt(1).performClick();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        AppHost.settle(200);
        // After the pick the running VPN is stopped, and a new service start is queued rather than
        // started here.
        assertFalse(ServiceVpn.isConnected);

        // Starts the one queued service, which then connects through the new proxy.
        startRequestedService();
        assertTrue(ServiceVpn.isConnected);
        assertEquals("http://127.0.0.1:18888", ServiceVpn.ProxyUrl);
        assertEchoes();

        toggle.performClick();
        AppHost.settle(200);
        assertFalse(ServiceVpn.IsRunning);
        // No second start is left queued, so the change restarted the service exactly once.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void timeCountsDownOnScreenAndRunsOutWhereTheToggleNoLongerConnects() throws Exception {
        connect();
        // Two seconds left: each 1000 ms settle below counts one of them down.
        ServiceVpn.setLeftTime(2);
        AppHost.settle(1000);
        assertEquals("00:00:01", text(R.id.tv_display_time));
        AppHost.settle(1000);
        assertEquals("00:00:00", text(R.id.tv_display_time));
        assertFalse(ServiceVpn.IsRunning || ServiceVpn.isConnected);
        assertFalse(toggle.isChecked());
        // Kept so that the popup from the later toggle tap can be shown to be a new one.
        PopupWindow runOut = latestPopup();
        assertTrue(popupTexts().contains(main.getString(R.string.run_out_tips)));

        toggle.performClick();
        // Tapping with no time left opens a fresh run-out popup instead of connecting.
        assertNotSame(runOut, latestPopup());
        assertTrue(popupTexts().contains(main.getString(R.string.run_out_tips)));
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
