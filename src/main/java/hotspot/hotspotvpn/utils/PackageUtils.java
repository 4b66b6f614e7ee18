/*
 * Opens this app's store page with an ACTION_VIEW intent whose link ends with the package name of
 * the given context.
 */
package hotspot.hotspotvpn.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageUtils {
    /**
     * 打开本应用的商店页面
     */
    public static void goToGoogleStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }
}
