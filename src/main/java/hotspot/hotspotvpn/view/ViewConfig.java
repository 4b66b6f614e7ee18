/*
 * Reports a small screen when the application's screen width is at most 480.
 */
package hotspot.hotspotvpn.view;

import hotspot.hotspotvpn.AppVpn;
import hotspot.hotspotvpn.view.utils.ViewUtils;

public final class ViewConfig {

	/**
	 * 宽度不超过480视为小屏
	 */
	public static boolean isSmallScreen() {
		return ViewUtils.getScreenWidth(AppVpn.getInstance()) <= 480;
	}
}
