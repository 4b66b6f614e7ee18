/*
 * The start, played the way Android would play it: Robolectric is the host. With the backend
 * stand-in and the VPN servers of its server list on loopback, it launches SplashActivity,
 * follows it to MainActivity and prints what the main screen shows. Tests launch the app through
 * the same launch().
 */
package hotspot.hotspotvpn.host;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ToggleButton;
import android.widget.TextView;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.activity.MainActivity;
import hotspot.hotspotvpn.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static final String SERVER_BASE = System.getProperty("hotspotvpn.server", "http://127.0.0.1:8089/");
    public static final String SERVER_FILE = "stubs/host/servers.csv";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(SERVER_BASE, SERVER_FILE);
        try {
            LoopbackServers.startServersOf(SERVER_FILE);
            MainActivity main = launch().get();
            settle(1500);
            System.out.println("Server: " + ((TextView) main.findViewById(R.id.tv_item_text_address)).getText());
            System.out.println("Time left: " + ((TextView) main.findViewById(R.id.tv_display_time)).getText());
            System.out.println("VPN: " + (((ToggleButton) main.findViewById(R.id.toggle_button_connect)).isChecked() ? "on" : "off"));
        } finally {
            backend.stop();
            LoopbackServers.stopAll();
        }
    }

    /**
     * Launches SplashActivity as the launcher would, waits until it starts MainActivity, and
     * starts that with its window up.
     */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "hotspot-host-device");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            settle(10);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true);
    }

    /**
     * Lets the app's background work (HTTP, timers) post back to the main thread for the given
     * time and runs what it posted.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long i = 0; i <= millis / 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
