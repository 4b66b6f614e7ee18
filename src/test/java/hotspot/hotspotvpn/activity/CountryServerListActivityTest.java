/*
 * Tests the server list that MainActivity opens for a result. openList taps the server row in the
 * main screen, builds the requested CountryServerListActivity with window focus, and waits for the
 * list to load and the pings to finish. The tests check the rows, their icons and highlight, the
 * ping texts, the result passed back to MainActivity, and the error popup when the backend is
 * down. A last test only checks that the list model can be written with Java serialization.
 */
package hotspot.hotspotvpn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hotspot.hotspotvpn.AppTestBase;
import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.host.AppHost;
import hotspot.hotspotvpn.model.BeanModel;
import hotspot.hotspotvpn.service.ServiceVpn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CountryServerListActivityTest extends AppTestBase {

    private CountryServerListActivity openList() throws Exception {
        click(R.id.linearlayout_connected_server);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Window focus is given here as well, as a device would once the list appears.
        CountryServerListActivity list = Robolectric.buildActivity(CountryServerListActivity.class, request).setup().windowFocusChanged(true).get();
        // A second of simulated time for the list request and the pings to complete.
        AppHost.settle(1000);
        return list;
    }

    private static int imageRes(View row, int id) {
        // Returns the resource id the row's drawable was created from, so the icon can be compared
        // with an R.mipmap id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsServersWithPingAndReturnsThePickedOne() throws Exception {
        launch();
        // Only America's proxy port answers: its ping is measured, Japan's times out.
        try (ServerSocket america = new ServerSocket(18388, 1, InetAddress.getLoopbackAddress())) {
            CountryServerListActivity list = openList();
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview_server);
            View first = rows.getChildAt(0);
            View second = rows.getChildAt(1);
            // The backend file yields two servers, America first.
            assertEquals(2, rows.getChildCount());
            assertEquals("America", text(first, R.id.tv_server_address));
            assertEquals(R.mipmap.country_america, imageRes(first, R.id.iv_server_country));
            assertEquals(R.mipmap.connect_success, imageRes(first, R.id.iv_server_image_status));
            // The current server, America, is highlighted in this cyan.
            assertEquals(Color.parseColor("#00BCD4"), ((TextView) first.findViewById(R.id.tv_server_address)).getCurrentTextColor());
            // A measured ping is one to three digits followed by " ms".
            assertTrue(text(first, R.id.item_text_ping).matches("\\d{1,3} ms"));
            assertEquals("Japan", text(second, R.id.tv_server_address));
            assertEquals(R.mipmap.connect_no, imageRes(second, R.id.iv_server_image_status));
            // A ping that timed out is shown as 3000 ms.
            assertEquals("3000 ms", text(second, R.id.item_text_ping));

            second.performClick();
            AppHost.settle(100);
            assertEquals(Color.parseColor("#00BCD4"), ((TextView) rows.getChildAt(1).findViewById(R.id.tv_server_address)).getCurrentTextColor());
            // The highlight moves to the picked row and the old row turns white.
            assertEquals(Color.WHITE, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_server_address)).getCurrentTextColor());
            assertTrue(list.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
            // Robolectric does not pass results between activities, so the list's result intent is
            // handed to main by hand.
            shadowOf(main).receiveResult(new Intent(main, CountryServerListActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        }
        assertEquals("Japan", text(R.id.tv_item_text_address));
        assertEquals(R.mipmap.country_japan, imageRes(main.getWindow().getDecorView(), R.id.iv_item_image_country));
        // Picking Japan switches the proxy to its http URL.
        assertEquals("http://127.0.0.1:18888", ServiceVpn.ProxyUrl);
    }

    @Test
    public void failedListLoadShowsTheError() throws Exception {
        launch();
        // With the backend stopped before the list opens, the list load fails.
        backend.stop();
        openList();
        assertTrue(popupTexts().contains(main.getString(R.string.network_error)));
    }

    @Test
    public void serverListModelSerializes() throws Exception {
        BeanModel model = new BeanModel();
        model.setList(Collections.singletonList(new BeanModel.VpnDetail()));
        // writeObject throws NotSerializableException if the model or its VpnDetail items cannot
        // be serialized, so the test passes just by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(model);
    }
}
