/*
 * Helpers that query the active network through the connectivity service, plus one that shows an
 * error popup. A missing service and no active network both count as unreachable and not
 * connected.
 */
package hotspot.hotspotvpn.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hotspot.hotspotvpn.popup.ErrorVpnPopUp;

/**
 * 网络状态工具类
 *
 */
public class NetUtils {
    /**
     * Returns null when the service or an active network is absent; both callers then return
     * false.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkReachable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * 当前网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 显示网络错误
     */
    public static void isNetworkWrong(Activity activity) {
        // Only shows the error popup over the given activity; it checks nothing and returns
        // nothing.
        new ErrorVpnPopUp(activity).showPopupWindow();
    }
}
