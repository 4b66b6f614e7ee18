package hotspot.hotspotvpn;

import android.app.Application;
import android.content.Context;

import hotspot.hotspotvpn.view.DimenUtils;

/**
 * The application. Code without a context of its own reaches the app through it.
 */
public class AppVpn extends Application {

    private static AppVpn instance;

    public static AppVpn getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DimenUtils.initMetrics(this);
    }
}
