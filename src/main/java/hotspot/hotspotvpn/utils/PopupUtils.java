/*
 * Holds at most one popup requested before the window exists and shows it once onUICreated runs;
 * setting another replaces the earlier pending one.
 */
package hotspot.hotspotvpn.utils;

import hotspot.hotspotvpn.popup.BaseVpnPopups;

/**
 * 界面创建完成前的弹框先保存，窗口显示后再弹出
 *
 */
public class PopupUtils {
    public static boolean isUICreated = false;
    private static BaseVpnPopups popupInstance;

    public static void setPopupInstance(BaseVpnPopups popup) {
        popupInstance = popup;
    }

    /**
     * 窗口已显示：弹出等待中的弹框
     */
    public static void onUICreated() {
        isUICreated = true;
        if (popupInstance != null) {
            BaseVpnPopups popup = popupInstance;
            // Cleared before showing, so a second onUICreated does not show it again.
            popupInstance = null;
            popup.showPopup();
        }
    }
}
