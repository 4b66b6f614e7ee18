/*
 * Base for Robolectric tests of the app's screens. Before each test a BackendServer is built from
 * AppHost.SERVER_BASE and AppHost.SERVER_FILE. A test may then launch MainActivity through
 * AppHost.launch and read or tap its views by id. After each test the activity is torn down, the
 * static VPN running flag is cleared and every server is stopped. The popup helpers read the
 * latest popup from the application's Robolectric shadow and flatten its TextView texts into one
 * string, so a test can tell popups and rows apart by their content.
 */
package hotspot.hotspotvpn;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import hotspot.hotspotvpn.activity.MainActivity;
import hotspot.hotspotvpn.host.AppHost;
import hotspot.hotspotvpn.host.BackendServer;
import hotspot.hotspotvpn.host.LoopbackServers;
import hotspot.hotspotvpn.service.ServiceVpn;
import hotspot.hotspotvpn.utils.DeviceCuidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test and the app the way the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(AppHost.SERVER_BASE, AppHost.SERVER_FILE);
    }

    @After
    public void stopAll() {
        // controller stays null when a test never called launch, so teardown then skips the
        // activity lifecycle.
        if (controller != null) {
            // Runs the lifecycle in device order, so the activity's own cleanup runs before the
            // servers it talks to go away.
            controller.pause().stop().destroy();
        }
        // The running flag is static, so it would carry into the next test if it were not cleared
        // here.
        ServiceVpn.setIsRunning(false);
        backend.stop();
        LoopbackServers.stopAll();
    }

    protected MainActivity launch() throws Exception {
        controller = AppHost.launch();
        // text(id) and click(id) read main, so they throw NullPointerException before launch has
        // run.
        main = controller.get();
        return main;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected String cuid() {
        return DeviceCuidUtil.getDeviceUuid(app());
    }

    protected String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /**
     * The texts of the popup shown last, or "" when none is showing.
     */
    protected static String popupTexts() {
        PopupWindow window = latestPopup();
        // A dismissed popup is still returned as the latest one, so isShowing is what makes a
        // closed popup read as "".
        return window != null && window.isShowing() ? texts(window.getContentView()) : "";
    }

    /**
     * All texts in a view tree, joined, to tell which popup or row it is.
     */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            // Each text ends with "|": a popup holding "Tip" and "OK" gives "Tip|OK|".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup, such as an ImageView, adds nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order, so the joined string follows the layout order.
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
