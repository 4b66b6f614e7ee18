/*
 * Tests MainActivity itself: the time display during a rewarded video, the drawer rows and menu
 * items, the behaviour without a network, and the Back key. Robolectric neither draws the drawer's
 * slide nor runs it by itself, so slide() steps it through frames with computeScroll and short
 * settles. A closing drawer only counts as closed after those frames have run. Each test launches
 * the app first and reads views and popups through the helpers in AppTestBase.
 */
package hotspot.hotspotvpn.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ToggleButton;

import hotspot.hotspotvpn.AppTestBase;
import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.host.AppHost;
import hotspot.hotspotvpn.service.ServiceVpn;
import hotspot.hotspotvpn.view.ArcVpnProgress;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Plays the frames of the drawer's slide, which Robolectric does not draw.
     */
    private static void slide(DrawerLayout drawer) throws InterruptedException {
        // 40 frames of 16 ms give about 640 ms, enough for the drawer to finish sliding.
        for (int frame = 0; frame < 40; frame++) {
            drawer.computeScroll();
            AppHost.settle(16);
        }
    }

    @Test
    public void rewardedVideoSetsTimeToAnswerPlus7200WithCountUpThatUpdatesDoNotInterrupt() throws Exception {
        launch();
        AppHost.settle(1500);
        ServiceVpn.setLeftTime(100);
        AppHost.settle(50);
        // 100 seconds is shown as 00:01:40.
        assertEquals("00:01:40", text(R.id.tv_display_time));

        // Baseline of requests to this path, so that only the taps below are counted.
        int asked = backend.getRequests("/setunreadtimestotime");
        click(R.id.linearlayout_watch_ads);
        // The next video is still loading and the start's interstitial was shown: nothing happens.
        click(R.id.linearlayout_watch_ads);
        AppHost.settle(300);
        // A time update pushed while the display is counting up.
        main.onTimeChange(50);
        String counting = text(R.id.tv_display_time);
        assertNotEquals("00:00:50", counting);
        // Neither the pushed 50 s nor the final value shows yet, so the update did not cut the
        // count-up short.
        assertNotEquals("03:00:00", counting);
        AppHost.settle(1500);
        assertEquals("03:00:00", text(R.id.tv_display_time));
        // 03:00:00 is 10800 s, which is where the service's left time ends.
        assertEquals(10800f, ServiceVpn.getLeftTime(), 0);
        // Two taps made exactly one request to this path.
        assertEquals(asked + 1, backend.getRequests("/setunreadtimestotime"));
    }

    @Test
    public void drawerRowsAndMenuShareRateUpdateAndOpenMoreApps() throws Exception {
        launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigationview);
        String storePage = "https://play.google.com/store/apps/details?id=hotspot.hotspotvpn";
        // Each pair holds a drawer row id and the matching menu item id, and every action is tried
        // both ways.
        int[][] actions = {{R.id.linearlayout_drawer_shareapp, R.id.nav_share}, {R.id.linearlayout_drawer_like, R.id.nav_rateus},
                {R.id.linearlayout_drawer_update, R.id.nav_update}, {R.id.linearlayout_drawer_moreapp, R.id.nav_more}};
        for (int[] action : actions) {
            for (int way = 0; way < 2; way++) {
                // false opens the drawer at once, without an animation.
                drawer.openDrawer(Gravity.START, false);
                AppHost.settle(500);
                if (way == 0) {
                    click(action[0]);
                } else {
                    navigation.getMenu().performIdentifierAction(action[1], 0);
                }
                slide(drawer);
                assertFalse(drawer.isDrawerOpen(Gravity.START));
                // getNextStartedActivity removes the intent from the queue, so each pass sees only
                // its own.
                Intent started = shadowOf(app()).getNextStartedActivity();
                if (action[1] == R.id.nav_share) {
                    assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                    // The chooser wraps the real share intent, whose text carries the store link.
                    Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(storePage));
                } else if (action[1] == R.id.nav_more) {
                    assertEquals(MyMoreAppsActivity.class.getName(), started.getComponent().getClassName());
                } else {
                    assertEquals(storePage, started.getDataString());
                }
                if (action[1] == R.id.nav_rateus) {
                    // Rating also shows a popup in which star iv_star4 is lit.
                    ImageView lastStar = (ImageView) latestPopup().getContentView().findViewById(R.id.iv_star4);
                    assertEquals(R.mipmap.star_light, shadowOf(lastStar.getDrawable()).getCreatedFromResId());
                    // Dismissed so that the next pass does not read a stale popup.
                    latestPopup().dismiss();
                }
            }
        }
    }

    @Test
    public void withoutNetworkStartAndToggleShowTheErrorAndResetTheToggle() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        String error = main.getString(R.string.network_error);
        assertTrue(popupTexts().contains(error));
        // Dismissed so that the popupTexts check after the toggle sees the newly shown popup.
        latestPopup().dismiss();

        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.toggle_button_connect);
        toggle.performClick();
        assertTrue(popupTexts().contains(error));
        assertFalse(toggle.isChecked());
        assertFalse(ServiceVpn.IsRunning);
        assertFalse(ServiceVpn.isConnected);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void backClosesTheDrawerFirstAndKeepsTheAppWhileTheArcShowsProgress() throws Exception {
        launch();
        assertTrue(main.findViewById(R.id.toggle_button_connect).getHeight() > 0);
        assertTrue(main.findViewById(R.id.arc_progress).getHeight() > 0);
        // The banner slot is 50 dp, converted to pixels with the screen density.
        assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), main.findViewById(R.id.banner_container).getHeight());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
        drawer.openDrawer(Gravity.START, false);
        AppHost.settle(500);
        // With the drawer open, Back only closes it.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        ArcVpnProgress arc = (ArcVpnProgress) main.findViewById(R.id.arc_progress);
        // While the arc shows progress, Back does not leave the app.
        arc.start();
        AppHost.settle(500);
        main.onBackPressed();
        assertFalse(main.isFinishing());

        arc.stop_error();
        // Once stop_error has ended the progress, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
