/*
 * Custom view that draws a circular progress ring with centered tip text and moves its progress
 * through three states. start goes from idle to connecting and animates toward 90 over ten
 * seconds. stop_success animates to 100 in half a second and then calls onSuccess. The other two
 * stop methods jump straight to 100 or to 0, with no animation and no onSuccess. Every progress
 * change goes to the static listener.
 */
package hotspot.hotspotvpn.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.utils.SizeUtils;

/**
 * 连接进度圆弧：连接中进度逐步上升，连接成功补满，失败归零；圆弧中间显示剩余时间
 */
public class ArcVpnProgress extends View {

	public interface onStatusListener {
		void onProgressChange(int progress);

		void onSuccess();
	}

	/**
	 * Static, so it is shared by every instance, and the latest setListener call replaces the
	 * previous listener for all of them.
	 */
	private static onStatusListener listener;

	public static void setListener(onStatusListener statusListener) {
		listener = statusListener;
	}

	/**
	 * 加时动画进行中：MainActivity在此期间忽略其他时间更新
	 */
	public boolean isTimeChange = false;

	private static final int STATE_IDLE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_SUCCESS = 2;

	/**
	 * Idle is the only state from which start acts. Success blocks a repeated stop_success until
	 * stop_error sets idle again.
	 */
	private int state = STATE_IDLE;
	private int progress = 0;
	private String tipsText = "";
	private ValueAnimator animator;
	private Paint backgroundPaint;
	private Paint arcPaint;
	private Paint textPaint;
	private final RectF arcBounds = new RectF();

	public ArcVpnProgress(Context context) {
		this(context, null);
	}

	public ArcVpnProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(DimenUtils.dpToPx(context, 6));
		backgroundPaint.setColor(0x33ffffff);
		// Copies the background paint's stroke style and width, then adds round caps and its own
		// color.
		arcPaint = new Paint(backgroundPaint);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(getResources().getColor(R.color.colorWhite));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(getResources().getColor(R.color.colorWhite));
		textPaint.setTextSize(SizeUtils.sp2px(context, 20.0f));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 连接中：进度缓慢升到90，每一步都通知listener
	 */
	public void start() {
		// A start call while connecting or after success is ignored.
		if (state == STATE_IDLE) {
			state = STATE_CONNECTING;
			animateTo(90, 10000, false);
		}
	}

	/**
	 * 连接成功：补满到100后回调onSuccess
	 */
	public void stop_success() {
		if (state != STATE_SUCCESS) {
			state = STATE_SUCCESS;
			// Animates from the current progress, so from 90 the final half second covers 10
			// points. onSuccess fires only if this animation is not replaced first, because
			// cancelAnimator removes listeners before cancelling.
			animateTo(100, 500, true);
		}
	}

	/**
	 * 已连接：直接显示满圆弧，不回调onSuccess
	 */
	public void stop_success_no_connecting() {
		state = STATE_SUCCESS;
		cancelAnimator();
		setProgress(100);
	}

	/**
	 * 未连接或失败：归零
	 */
	public void stop_error() {
		state = STATE_IDLE;
		cancelAnimator();
		setProgress(0);
	}

	/**
	 * Example: progress 25 gives 90 degrees.
	 */
	public float getAngle() {
		return progress * 360f / 100;
	}

	public void setTipsText(String text) {
		tipsText = text;
		invalidate();
	}

	private void animateTo(int target, long duration, boolean notifySuccess) {
		cancelAnimator();
		animator = ValueAnimator.ofInt(progress, target);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setProgress((Integer) animation.getAnimatedValue());
			}
		});
		if (notifySuccess) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (listener != null) {
						listener.onSuccess();
					}
				}
			});
		}
		animator.start();
	}

	/**
	 * 监听先移除，取消的动画不会再回调
	 */
	private void cancelAnimator() {
		if (animator != null) {
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
			animator.cancel();
			animator = null;
		}
	}

	private void setProgress(int value) {
		// Equal values are skipped, so the listener hears each distinct value once even though the
		// animator updates every frame.
		if (progress != value) {
			progress = value;
			if (listener != null) {
				listener.onProgressChange(value);
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is inset by the full stroke width on each side so the stroke stays inside the
		// view. Example: a 300 by 200 view with an 18 px stroke gets a 164 px circle whose bounds
		// start at x 68 and y 18.
		float inset = arcPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + inset;
		float top = (getHeight() - size) / 2 + inset;
		arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
		// Starts at -90 degrees, the top of the ring, and sweeps clockwise by the progress angle.
		canvas.drawArc(arcBounds, -90, getAngle(), false, arcPaint);
		// Offsetting the baseline by half of ascent plus descent centers the text vertically;
		// ascent is negative, so the baseline moves down.
		canvas.drawText(tipsText, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
