/*
 * Converts between dp, sp and pixels and reports screen and bar sizes. Context-free methods read
 * the DisplayMetrics cached by initMetrics. Until that call succeeds they fall back to fixed
 * values: 720x1280 pixels, density 2.0, or the input unchanged. The height and width scale factors
 * are computed on first use and then kept, so they reflect whatever metrics were cached at that
 * moment.
 */
package hotspot.hotspotvpn.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import hotspot.hotspotvpn.AppVpn;

/**
 * 屏幕尺寸与单位换算工具
 */
public final class DimenUtils {

	/**
	 * Width ratio cached by the width-scaling branch of convertDimension; null means it has not
	 * been computed yet.
	 */
	public static Float widthScale;

	/**
	 * Height ratio cached by getHeightScale; null means it has not been computed yet.
	 */
	public static Float heightScale;

	private static DisplayMetrics displayMetrics = null;

	private static Resources resources = null;

	private static boolean hasMetrics() {
		return displayMetrics != null;
	}

	/**
	 * 初始化DisplayMetrics,Resources 获取
	 */
	public static synchronized boolean initMetrics(Context context) {
		// Metrics load only once; after that the context is ignored and true is returned. Any
		// failed step leaves displayMetrics null, so a later call tries again.
		if (displayMetrics == null) {
			if (context == null) {
				return false;
			}
			resources = context.getResources();
			if (resources == null) {
				return false;
			}
			displayMetrics = resources.getDisplayMetrics();
			if (displayMetrics == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取某资源dimen文件值，ps：dp值
	 * 
	 * @param dimenResId
	 */
	public static float getDimenDp(int dimenResId) {
		// getDimension yields pixels, so dividing by density gives dp: 48 px at density 2.0 gives
		// 24.
		return AppVpn.getInstance().getResources().getDimension(dimenResId) / getDensity();
	}

	/**
	 * 获取状态栏高度。 ps:获取不到的时候，估计是没有，返回0
	 * 
	 * @param context
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform dimen by name; an id of 0 means there is none, so the result stays
		// 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 获取虚拟按键的高度，获取不到时返回0
	 * 
	 * @param context
	 */
	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		if (context != null) {
			Resources res = context.getResources();
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = res.getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	/**
	 * dp2px
	 */
	public static int dpToPx(Context context, float dpVal) {
		// Uses the context's own metrics, so it works before initMetrics. The cast truncates: 1.5
		// dp at density 3 gives 4.5, then 4.
		return (int) convertDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context
				.getResources().getDisplayMetrics());
	}

	/**
	 * dp换算为具体的px
	 * @param dpValue
	 */
	public static int dpToPx(float dpValue) {
		if (hasMetrics()) {
			return (int) convertDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
					displayMetrics);
		} else {
			// Without cached metrics the value is treated as pixels, as if the density were 1.
			return (int) dpValue;
		}
	}

	/**
	 * 获取默认间隙：30px 按屏幕密度换算后的值
	 */
	public static float getDefaultPadding() {
		if (hasMetrics()) {
			// Unit code 6 divides by density, so at density 2.0, 30 becomes 15.
			return (int) convertDimension(6, 30,
					displayMetrics);
		} else {
			return 30;
		}
	}

	/**
	 * 获取屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * 获取屏幕的高度大小
	 */
	public static int getScreenHeight() {
		return hasMetrics() ? displayMetrics.heightPixels : 1280;
	}

	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth() {
		return hasMetrics() ? displayMetrics.widthPixels : 720;
	}

	public static float getDensity() {
		return hasMetrics() ? displayMetrics.density : 2.0f;
	}

	/**
	 * 获取高度的缩放大小
	 */
	private static float getHeightScale() {
		if (heightScale == null) {
			// Ratio of screen height to 1280 px, scaled by 2/density: 1920 px at density 3 gives
			// 2*1920/3840 = 1.0.
			heightScale = 2 * (float) getScreenHeight() / (1280 * getDensity());
		}
		return heightScale;
	}

	/**
	 * 不同分辩率下使用的转化，自动根据目标分辩率调整
	 * 
	 * @param targetUnit
	 * @param value
	 * @param metrics
	 */
	private static float convertDimension(int targetUnit, float value,
			DisplayMetrics metrics) {
		// DIP and SP go to the platform converter, the numbered codes are handled here, and any
		// other code yields 0.
		switch (targetUnit) {
		case TypedValue.COMPLEX_UNIT_DIP:
		case TypedValue.COMPLEX_UNIT_SP:
			return TypedValue.applyDimension(targetUnit, value, metrics);

		case 6:
			return value / metrics.density;

		case 7:
			return value / metrics.scaledDensity;

		// 按照全高度比例缩放
		case 8:
			// Stretches the dp value by the height ratio before converting it to pixels.
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value
					* getHeightScale(), metrics);

		case 9:
			return value * getHeightScale();

		// 按照全宽度比例缩放
		case 10:
			if (widthScale == null) {
				// Same as the height ratio but measured against 720 px: 1080 px at density 3 gives
				// 1.0.
				widthScale = 2 * (float) getScreenWidth()
						/ (720 * getDensity());
			}
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value
					* widthScale, metrics);

		default:
			return 0;
		}
	}

}
