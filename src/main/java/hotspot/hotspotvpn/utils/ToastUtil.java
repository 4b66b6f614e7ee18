/*
 * Shows a long toast through the application context, so callers need no Activity.
 */
package hotspot.hotspotvpn.utils;

import android.widget.Toast;

import hotspot.hotspotvpn.AppVpn;

public class ToastUtil {
    public static void showLong(String msg) {
        Toast.makeText(AppVpn.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
