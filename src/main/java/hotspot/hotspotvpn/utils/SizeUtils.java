/*
 * Converts sp to pixels with the display's scaled density, rounding to nearest by adding 0.5
 * before truncating.
 */
package hotspot.hotspotvpn.utils;

import android.content.Context;

public class SizeUtils {
    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
