package hotspot.hotspotvpn.view.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
		int i = 0;
		try {
			Class cls = Class.forName("com.android.internal.R$dimen");
			Object newInstance = cls.newInstance();
			// The field holds a resource id; reading it from a fresh instance and parsing it
			// resolves the dimen. Any reflection failure leaves 0.
			i = context.getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(newInstance).toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public static int getContentHeight(Context context) {
		// When the status bar lookup fails, this yields the whole screen height.
		return getScreenHeight(context) - getStatusBarHeight(context);
	}

	public static int dpToPx(Context context, float f) {
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative values, e.g.
		// 10dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
		return (int)((context.getResources().getDisplayMetrics().density * f) + 0.5f);
	}

	public static void replaceUrlSpans(TextView textView) {
		int i = 0;
		if (textView != null) {
			CharSequence text = textView.getText();
			if (text instanceof Spannable) {
				Spannable spannable = (Spannable) textView.getText();
				URLSpan[] uRLSpanArr = (URLSpan[]) spannable.getSpans(0, text.length(), URLSpan.class);
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
				// Every span is dropped, so only the rebuilt link spans survive and other styling
				// is lost.
				spannableStringBuilder.clearSpans();
				int length = uRLSpanArr.length;
				while (i < length) {
					URLSpan uRLSpan = uRLSpanArr[i];
					// Offsets come from the original text, because the builder's own spans were
					// just cleared. 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
					spannableStringBuilder.setSpan(new NoUnderlineUrlSpan(uRLSpan.getURL()), spannable.getSpanStart(uRLSpan), spannable.getSpanEnd(uRLSpan), 33);
					// -1 is 0xFFFFFFFF, which is opaque white.
					spannableStringBuilder.setSpan(new ForegroundColorSpan(-1), spannable.getSpanStart(uRLSpan), spannable.getSpanEnd(uRLSpan), 33);
					i++;
				}
				textView.setText(spannableStringBuilder);
			}
		}
	}

	public static void setLayoutSizePx(View view, float f, float f2) {
		setLayoutSize(view, f, f2, 1);
	}

	public static void setLayoutSizeDp(View view, float f, float f2) {
		setLayoutSize(view, f, f2, 0);
	}

	// i == 0: sizes are in dp, otherwise in px.
	private static void setLayoutSize(View view, float f, float f2, int i) {
		ViewGroup.LayoutParams layoutParams = null;
		try {
			// If the params are not RelativeLayout params, the cast throws and new RelativeLayout
			// params replace them.
			layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		} catch (Exception e) {
		}
		int dpToPx = i == 0 ? dpToPx(view.getContext(), f) : (int)f;
		int dpToPx2 = i == 0 ? dpToPx(view.getContext(), f2) : (int)f2;
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(dpToPx, dpToPx2);
		}
		layoutParams.width = dpToPx;
		layoutParams.height = dpToPx2;
		try {
			view.setLayoutParams(layoutParams);
		} catch (Exception e2) {
		}
	}

	public static void expandTouchArea(View target, View anchorView, int insetX, int insetY) {
		if (target != null) {
			// This is posted so that the hit rect is read after layout.
			target.post(new Runnable() {
				@Override
				public final void run() {
					Rect rect = new Rect();
					anchorView.getHitRect(rect);
					// A positive inset shrinks the rect and a negative one grows it. For example,
					// a width of 100px with insetX -10dp at density 2 becomes 140px.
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

	private static boolean isFullScreen(View view) {
		boolean z = false;
		if (view != null) {
			int screenHeight = getScreenHeight(view.getContext());
			int screenWidth = getScreenWidth(view.getContext());
			if (view.getHeight() >= screenHeight || view.getWidth() >= screenWidth) {
				z = true;
			}
		}
		return z;
	}

	private static void applyLayerType(View view, boolean z) {
		if (z) {
			switch (Build.VERSION.SDK_INT) {
				case 21:
				case 22:
					if (!isFullScreen(view)) {
						Integer.valueOf(1);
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
				if(Build.VERSION.SDK_INT >= 11){
					// 0 is LAYER_TYPE_NONE, applied for both callers.
					view.setLayerType(Integer.valueOf(0) ,null);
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

	public static void showAndBringToFront(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
		}
	}
}
