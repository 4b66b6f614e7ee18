/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds; example: 3725 gives
 * 01:02:05, and hours grow past two digits instead of wrapping.
 */
package hotspot.hotspotvpn.utils;

import java.util.Locale;

/**
 * 剩余时间显示
 *
 */
public class TimeUtils {
    /**
     * 秒数转为 HH:MM:SS
     */
    public static String getLeftTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * The fraction is dropped toward zero before formatting.
     */
    public static String getLeftTime(float seconds) {
        return getLeftTime((long) seconds);
    }
}
