/*
 * Opens the app's store page and then shows the star rating popup over the given activity.
 */
package hotspot.hotspotvpn.utils;

import android.app.Activity;

import hotspot.hotspotvpn.popup.StarVpnPopUp;

/**
 * 五星好评引导
 *
 */
public class RatingGuideToast {
    /**
     * 打开商店页面，并显示五星引导弹框
     */
    public static void fiveStarsGuideClick(Activity activity, String from) {
        PackageUtils.goToGoogleStore(activity);
        new StarVpnPopUp(activity, 5).showPopupWindow();
    }
}
