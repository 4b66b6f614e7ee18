/*
 * Static Android view helpers that keep no state. They read screen metrics and convert dp to px,
 * restyle link spans in a TextView as white and not underlined, and size views through
 * RelativeLayout params. They also widen a child's touch area through a delegate on another view
 * and set a view's layer type to none. The dp and px setters share one sizing routine, and the
 * reset and clear calls share one layer routine.
 */
package hotspot.hotspotvpn.view.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hotspot.hotspotvpn.view.BubbleSpreadVpnView;
import hotspot.hotspotvpn.view.DimenUtils;
import hotspot.hotspotvpn.view.StateResetTouchDelegate;
import hotspot.hotspotvpn.view.WaveVpnCircleView;

public class ViewUtils {
	private static final String TAG = ViewUtils.class.getSimpleName();

	public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
  	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// Reads the status bar height through the internal dimen resource; 0 if that fails.
	private static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimen = dimenClass.newInstance();
			// The field holds a resource id; reading it from a fresh instance and parsing it
			// resolves the dimen. Any reflection failure leaves 0.
			statusBarHeight = context.getResources().getDimensionPixelSize(Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static int getContentHeight(Context context) {
		// When the status bar lookup fails, this yields the whole screen height.
		return getScreenHeight(context) - getStatusBarHeight(context);
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: density 2.75
	 * and 10 dp give 27.5 + 0.5 = 28.
	 */
	public static int dpToPx(Context context, float dpValue) {
		return (int)((context.getResources().getDisplayMetrics().density * dpValue) + 0.5f);
	}

	/**
	 * A null view or text that is not Spannable is left unchanged. Otherwise every URLSpan is
	 * replaced by a NoUnderlineUrlSpan plus a white ForegroundColorSpan over the same range, and
	 * the rebuilt text is set back on the view.
	 */
	public static void replaceUrlSpans(TextView textView) {
		int i = 0;
		if (textView != null) {
			CharSequence text = textView.getText();
			if (text instanceof Spannable) {
				Spannable spannable = (Spannable) textView.getText();
				URLSpan[] urlSpans = spannable.getSpans(0, text.length(), URLSpan.class);
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
				// This drops every span on the copy, so styling other than links is not carried
				// into the new text.
				spannableStringBuilder.clearSpans();
				int length = urlSpans.length;
				while (i < length) {
					URLSpan urlSpan = urlSpans[i];
					// Offsets come from the original text, because the builder's own spans were
					// just cleared.
					spannableStringBuilder.setSpan(new NoUnderlineUrlSpan(urlSpan.getURL()), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					i++;
				}
				textView.setText(spannableStringBuilder);
			}
		}
	}

	public static void setLayoutSizePx(View view, float width, float height) {
		setLayoutSize(view, width, height, 1);
	}

	public static void setLayoutSizeDp(View view, float width, float height) {
		setLayoutSize(view, width, height, 0);
	}

	// unit == 0: sizes are in dp, otherwise in px.
	private static void setLayoutSize(View view, float width, float height, int unit) {
		ViewGroup.LayoutParams layoutParams = null;
		try {
			layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		} catch (Exception e) {
		}
		int widthPx = unit == 0 ? dpToPx(view.getContext(), width) : (int)width;
		int heightPx = unit == 0 ? dpToPx(view.getContext(), height) : (int)height;
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
		}
		// Reused params still hold the old size, so both fields are set whether or not the params
		// were just created.
		layoutParams.width = widthPx;
		layoutParams.height = heightPx;
		try {
			view.setLayoutParams(layoutParams);
		} catch (Exception e) {
		}
	}

	/**
	 * Posting defers the work until after layout, when the anchor's hit rect is valid. That rect
	 * is in the anchor's parent coordinates, so target should be that parent. Positive insets
	 * shrink the area and negative ones enlarge it, both converted through DimenUtils.dpToPx.
	 * Setting the delegate replaces any earlier one on target.
	 */
	public static void expandTouchArea(View target, View anchorView, int insetX, int insetY) {
		if (target != null) {
			target.post(new Runnable() {
				@Override
				public final void run() {
					Rect rect = new Rect();
					anchorView.getHitRect(rect);
					rect.inset(DimenUtils.dpToPx(insetX), DimenUtils.dpToPx(insetY));
					target.setTouchDelegate(new StateResetTouchDelegate(rect, anchorView));
				}
			});
		}
	}

	@SuppressLint({"ParcelCreator"})
	private static class NoUnderlineUrlSpan extends URLSpan {
		public NoUnderlineUrlSpan(String str) {
			super(str);
		}

		@Override
		public final void updateDrawState(TextPaint textPaint) {
			super.updateDrawState(textPaint);
			textPaint.setUnderlineText(false);
		}
	}

	/**
	 * Either dimension reaching the screen size counts as full screen. A null view, or one not yet
	 * laid out with size 0, gives false.
	 */
	private static boolean isFullScreen(View view) {
		boolean isFullScreen = false;
		if (view != null) {
			int screenHeight = getScreenHeight(view.getContext());
			int screenWidth = getScreenWidth(view.getContext());
			if (view.getHeight() >= screenHeight || view.getWidth() >= screenWidth) {
				isFullScreen = true;
			}
		}
		return isFullScreen;
	}

	/**
	 * The isReset flag only decides which SDK and size checks run first; the layer type is set
	 * afterwards on every non-null view either way.
	 */
	private static void applyLayerType(View view, boolean isReset) {
		if (isReset) {
			switch (Build.VERSION.SDK_INT) {
				case Build.VERSION_CODES.LOLLIPOP:
				case Build.VERSION_CODES.LOLLIPOP_MR1:
					if (!isFullScreen(view)) {
						if (view != null && (view instanceof WaveVpnCircleView || (view instanceof BubbleSpreadVpnView))) {
						}
					}

					break;
				default:
					if (isFullScreen(view)) {
					}
					break;
			}
		}
		if (view != null) {
			try {
				// The API level check guards the call, and any exception it throws is ignored.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					// LAYER_TYPE_NONE is applied for both callers.
					view.setLayerType(View.LAYER_TYPE_NONE ,null);
				}

			} catch (Exception e) {
			}
		}
	}

	public static void resetLayerType(View view) {
		applyLayerType(view, true);
	}

	public static void clearLayerType(View view) {
		applyLayerType(view, false);
	}

	/**
	 * A null view is ignored. bringToFront reorders the view only among its parent's children.
	 */
	public static void showAndBringToFront(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
		}
	}
}
