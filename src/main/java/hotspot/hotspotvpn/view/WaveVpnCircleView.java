/*
 * Draws three expanding, fading rings around the view's center, one after another, as a repeating
 * pulse. start rebuilds the rings and runs an endless animator whose listener copies its play
 * time, modulo a 2800 ms cycle, into every ring and redraws. onDraw turns each ring's elapsed time
 * into a scale and an alpha. stop marks the rings stopped and cancels the animator, leaving the
 * next draw empty.
 */
package hotspot.hotspotvpn.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.view.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 外圈光圈
 */
public class WaveVpnCircleView extends RelativeLayout {

	/**
	 * Overrides the dp-based radius when positive. It is read only by initBubbles, which the
	 * constructors run before any setter can be called, so a new value takes effect at the next
	 * start.
	 */
	private int startBubbleRadius;

	public void setStartBubbleRadius(int startBubbleRadius) {
		this.startBubbleRadius = startBubbleRadius;
	}

	/**
	 * Timing and look of one ring: it waits startDelay ms into the cycle, then over duration ms
	 * moves from startScale and startAlpha to endScale and endAlpha.
	 */
	private static class Bubble {

		public Drawable drawable;
		public long startDelay;
		public int radius;
		public float startScale;
		public float endScale;
		public float startAlpha;
		public float endAlpha;

		public long duration;
		public long elapsedTime = 0;
		public boolean stopped = false;

	}

	private int centerX;
	private int centerY;
	/**
	 * Cycle length, used both as the animator duration and as the modulus for elapsed time. The
	 * rings end at 800+1000 = 1800 ms, so the last 1000 ms of each cycle show nothing.
	 */
	long spreadDuration = 2800;
	long restDuration = 3200;
	long duration = spreadDuration;
	ArrayList<Bubble> bubbles = new ArrayList<>();

	Drawable bubbleDrawable;

	public WaveVpnCircleView(Context context) {
		super(context);

		initBubbles();
	}

	public WaveVpnCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBubbles();
	}

	public WaveVpnCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBubbles();
	}

	/**
	 * Returning false lets the framework apply view alpha without an offscreen buffer.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	private void initBubbles() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Makes the layout move as one unit in activity transitions.
			this.setTransitionGroup(true);
		}
		// A layout without a background skips onDraw unless told it draws.
		setWillNotDraw(false);
		// Any exception while checking the screen size leaves the normal radius in use.
		boolean isSmallScreen = false;
		try {
			isSmallScreen = ViewConfig.isSmallScreen();
		} catch (Exception e) {
		}
		int generalRadius = ViewUtils.dpToPx(getContext(), BubbleSpreadVpnView.normalRadius);
		if (isSmallScreen) {
			generalRadius = ViewUtils.dpToPx(getContext(), BubbleSpreadVpnView.normalRadiusCompact);
		}
		if(startBubbleRadius > 0){
			generalRadius = startBubbleRadius;
		}
		// All three rings share this one Drawable, so onDraw must set its alpha and bounds right
		// before each draw.
		bubbleDrawable = getContext().getResources().getDrawable(
				R.drawable.heart_beat_circle);
		// Clearing first lets start rebuild the rings with elapsed time 0 and not stopped.
		bubbles.clear();

		Bubble bubble = new Bubble();
		bubble.drawable = bubbleDrawable;
		bubble.duration = 1000;
		bubble.startDelay = 0;
		bubble.radius = generalRadius;
		bubble.startScale = 1.0f;
		bubble.endScale = 1.5f;
		bubble.startAlpha = 0.2f;
		bubble.endAlpha = 0f;
		bubble.drawable.setBounds(-bubble.radius, -bubble.radius,
				bubble.radius, bubble.radius);
		bubbles.add(bubble);

		bubble = new Bubble();
		bubble.drawable = bubbleDrawable;
		bubble.duration = 1000;
		// Starts 400 ms after the first ring, and the third starts at 800 ms, so the rings overlap
		// in time.
		bubble.startDelay = 400;
		bubble.radius = generalRadius;
		bubble.startScale = 1.0f;
		bubble.endScale = 1.5f;
		bubble.startAlpha = 0.2f;
		bubble.endAlpha = 0f;
		bubble.drawable.setBounds(-bubble.radius, -bubble.radius,
				bubble.radius, bubble.radius);
		bubbles.add(bubble);

		bubble = new Bubble();
		bubble.drawable = bubbleDrawable;
		bubble.duration = 1000;
		bubble.startDelay = 800;
		bubble.radius = generalRadius;
		bubble.startScale = 1.0f;
		bubble.endScale = 1.5f;
		bubble.startAlpha = 0.2f;
		bubble.endAlpha = 0f;
		bubble.drawable.setBounds(-bubble.radius, -bubble.radius,
				bubble.radius, bubble.radius);
		bubbles.add(bubble);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The center is taken from the current size on every frame, so resizing needs no extra
		// handling.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		for (Bubble bubble : bubbles) {
			if (bubble.stopped) {
				continue;
			}

			// Time since this ring's own start within the cycle; rings that have not started yet
			// or have already finished are skipped.
			long halfTime = bubble.elapsedTime;
			halfTime -= bubble.startDelay;
			if (halfTime < 0) {
				continue;
			}
			if (halfTime > bubble.duration) {
				continue;
			}
			if (halfTime >= bubble.duration) {
				halfTime = bubble.duration;
			}
			// Progress is linear: a ring 700 ms into its 1000 ms run has ratio 0.7, scale 1.35 and
			// alpha 0.06, which is drawn as 15 of 255.
			float halfRatio = halfTime * 1.0f / (bubble.duration);
			float curScale = bubble.startScale
					+ (bubble.endScale - bubble.startScale) * halfRatio;
			int curRadius = (int) (curScale * bubble.radius);
			float curAlphaF = bubble.startAlpha
					+ (bubble.endAlpha - bubble.startAlpha) * halfRatio;
			int curAlpha = (int) (curAlphaF * 255);
			bubble.drawable.setAlpha(curAlpha);
			canvas.clipRect(centerX - curRadius, centerY - curRadius,
					centerX + curRadius, centerY + curRadius);
			bubble.drawable.setBounds(centerX - curRadius, centerY - curRadius,
					centerX + curRadius, centerY + curRadius);
			bubble.drawable.draw(canvas);
		}
	}

	public final void stop() {
		// onDraw skips stopped rings, and the invalidate below redraws the view without them.
		if (bubbles != null) {
			for (Bubble bubble : bubbles) {
				bubble.stopped = true;
			}
		}
		if (animator != null) {
			animator.cancel();
			animator = null;
		}

		ViewUtils.clearLayerType(this);
		invalidate();
	}

	ValueAnimator animator;

	public final void start() {
		// Rebuilding picks up a changed startBubbleRadius and resets every ring's timing.
		initBubbles();
		if(animator != null){
			if(animator.isRunning()){
				animator.cancel();
			}
			animator.removeAllUpdateListeners();
			animator.removeAllListeners();
		}
		// The update listener reads the play time rather than the animated value.
		animator = ValueAnimator.ofFloat(0.0f, 1900.0f);
		animator.setDuration(duration);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new BubbleUpdateListener(this));
		animator.addListener(new NoOpAnimatorListener(this));
		if (bubbles != null) {
			for (Bubble bubble : bubbles) {
				bubble.stopped = false;
			}
		}

		ViewUtils.resetLayerType(this);
		animator.start();
	}

	class BubbleUpdateListener implements ValueAnimator.AnimatorUpdateListener{

		WaveVpnCircleView view;

		BubbleUpdateListener(WaveVpnCircleView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animation) {
			for (Bubble bubble : view.bubbles) {
				// Every ring gets the same cycle time; their startDelay values stagger them.
				bubble.elapsedTime = animation.getCurrentPlayTime() % view.duration;
			}
			view.invalidate();
		}
	}

	/**
	 * Every callback is empty, so the animator's start, end, cancel and repeat events change
	 * nothing here.
	 */
	class NoOpAnimatorListener implements Animator.AnimatorListener {

		WaveVpnCircleView view;

		NoOpAnimatorListener(WaveVpnCircleView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationStart(Animator animation) {
		}

		@Override
		public final void onAnimationEnd(Animator animation) {
		}

		@Override
		public final void onAnimationCancel(Animator animation) {
		}

		@Override
		public final void onAnimationRepeat(Animator animation) {
		}
	}

}
