/*
 * Draws a spinner made of a full background ring and a rounded arc whose length and position
 * change with an endless 2-second animation. start creates the animator; its update listener
 * writes new angles into the view and requests a redraw. stop cancels it, after which onDraw draws
 * nothing. Stroke widths are converted from dp when the object is created, so they depend on
 * DimenUtils already holding metrics.
 */
package hotspot.hotspotvpn.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.view.utils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * A lightweight mostly transparent meant to compliment material patterns and
 * shapes rather than obstruct them.
 */
public class VPNCircleLoadingView extends View {

	/**
	 * Multiplier applied to both the sweep and the start angle in updateArcAngles.
	 */
	public int speed = 1;

	private Paint backgroundPaint;

	/**
	 * If DimenUtils has no cached metrics yet, dpToPx returns 5 unchanged, so the ring is 5 px
	 * rather than 5 dp.
	 */
	private int backgroundStrokeWidth = DimenUtils.dpToPx(5);

	private RectF arcBounds;

	private Paint arcPaint;

	private int arcStrokeWidth = DimenUtils.dpToPx(8+12);

	private int arcStartAngle = 0;

	private int arcSweepAngle = 0;

	private ValueAnimator animator;

	private boolean running = false;

	public VPNCircleLoadingView(Context context) {
		super(context);
		initPaints();
	}

	public VPNCircleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public VPNCircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private void initPaints() {
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(0xff333333);
		backgroundPaint.setStrokeWidth(backgroundStrokeWidth);

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setStrokeWidth(arcStrokeWidth);

		setBackgroundColor(Color.TRANSPARENT);
		try {
			setLayerType(View.LAYER_TYPE_NONE, null);
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Insets the arc's bounding box by half the ring stroke, so a stroke centered on that path
		// stays inside the view.
		arcBounds = new RectF(backgroundStrokeWidth / 2, backgroundStrokeWidth / 2, getMeasuredWidth()
				- backgroundStrokeWidth / 2, getMeasuredHeight() - backgroundStrokeWidth / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn while stopped, so stop hides the spinner once the view redraws.
		if (!running) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int cx = w / 2;
		int cy = h / 2;
		// Fits the ring into the shorter side minus the stroke: 200x300 with a 10 px stroke gives
		// a radius of 95.
		int strokeAdjusted = Math.min(w, h) - backgroundStrokeWidth;
		int radius = strokeAdjusted / 2;  // 背景圆
		canvas.drawCircle(cx, cy, radius, backgroundPaint);

		canvas.drawArc(arcBounds, arcStartAngle, arcSweepAngle, false, arcPaint);
	}

	public final void start() {
		if (!running) {
			if (animator != null) {
				// Detaches listeners from an earlier animator so it can no longer update this
				// view.
				animator.removeAllUpdateListeners();
			}
			running = true;
			ViewUtils.resetLayerType(this);
			animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setDuration(2000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setInterpolator(new AccelerateInterpolator(0.5f));
			animator.addUpdateListener(new AnimationUpdateListener(this));
			animator.start();
		}
	}

	public final void stop() {
		this.running = false;
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}

		ViewUtils.clearLayerType(this);
	}

	public final VPNCircleLoadingView withWhiteBackground() {
		backgroundPaint.setColor(Color.WHITE);
		return this;
	}

	public final VPNCircleLoadingView withTranslucentBackground() {
		// 77 out of 255 is about 30% opacity.
		backgroundPaint.setAlpha(77);
		return this;
	}

	public final VPNCircleLoadingView setArcColor(int color) {
		arcPaint.setColor(color);
		return this;
	}

	static void updateArcAngles(VPNCircleLoadingView view, ValueAnimator animation) {
		float value = (Float) animation.getAnimatedValue();
		// The first three quarters of each cycle grow the sweep from 10 to 120 degrees, and the
		// last quarter shrinks it back to 10. At value 0.375 it is 0.375/0.75*110+10 = 65.
		if (value < 0.75) {
			// 扩展
			view.arcSweepAngle = (int) (value / 0.75f * 110 + 10)*view.speed;
		} else {
			// 收拢
			view.arcSweepAngle = (int) ((1 - value) / 0.25f * 110 + 10)*view.speed;
		}
		// The start turns two full circles per cycle, offset by half the sweep. At 0.5 the sweep
		// is 83, so the start is -(360+41) = -401, which the next step brings to -41. Only one 360
		// is added back; drawArc treats angles modulo 360.
		view.arcStartAngle = -((int)(value * 720) + view.arcSweepAngle / 2)*view.speed;
		if (view.arcStartAngle < -360) {
			view.arcStartAngle += 360;
		}

		view.postInvalidate(); // 可在非UI线程触发重绘
	}

	private static class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		/**
		 * Held weakly so the endless animator does not keep the view reachable; once the view is
		 * collected, updates are skipped.
		 */
		private WeakReference<VPNCircleLoadingView> viewRef;

		AnimationUpdateListener(VPNCircleLoadingView view) {
			this.viewRef = new WeakReference<>(view);
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animation) {
			VPNCircleLoadingView view = viewRef.get();
			if (view != null) {
				VPNCircleLoadingView.updateArcAngles(view, animation);
			}
		}
	}

}
