package hotspot.hotspotvpn.activity;

import android.widget.PopupWindow;

import hotspot.hotspotvpn.AppTestBase;
import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.host.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /**
     * FirstVpnPopup is asked for in onCreate, before the window is up, and shows once it is. The
     * interstitial that the app shows at start adds 7200 s to the backend's 3600 s.
     */
    @Test
    public void newUserSeesServerTimeAndFirstPopupOnlyOnce() throws Exception {
        launch();
        PopupWindow first = latestPopup();
        assertTrue(popupTexts().contains(main.getString(R.string.first_tips)));
        AppHost.settle(1500);
        assertEquals("America", text(R.id.tv_item_text_address));
        assertEquals("03:00:00", text(R.id.tv_display_time));

        controller.pause().stop().destroy();
        launch();
        assertSame(first, latestPopup());
        assertEquals("America", text(R.id.tv_item_text_address));
    }
}
