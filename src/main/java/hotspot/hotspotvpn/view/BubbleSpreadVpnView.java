/*
 * Draws a repeating burst of small bubbles that fly outward from the center of a RelativeLayout,
 * as a spreading animation around whatever the layout holds. On each draw the view computes its
 * center and hands it to the private animation object. That object owns the bubble list, a
 * ValueAnimator used only as a clock, and a Handler that restarts the burst after a delay.
 * startSpread or startSpreadWithConfig must be called to create the animation; onDraw then paints
 * the bubbles the clock has moved and faded. stopSpread cancels the clock, clears the bubbles and
 * stops any pending restart. A single Drawable in a static field is shared by every bubble and
 * every instance.
 */
package hotspot.hotspotvpn.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class BubbleSpreadVpnView extends RelativeLayout {
    /**
     * Shared by every instance and reassigned by each constructor. Since all bubbles point at this
     * one object, draw sets its bounds and alpha right before each paint.
     */
    private static Drawable drawable;
    /**
     * These radii are in dp: getDefaultConfig converts them to pixels, while the two getters below
     * return them unconverted. They are public and mutable, so a change affects configs built
     * afterwards.
     */
    public static float normalRadiusCompact = 71.0f;
    public static float normalRadiusCompactInner = 66.0f;
    public static float normalRadius = 110.0f;
    public static float normalRadiusInner = 105.0f;
    public static float expandRadius = 36.0f;
    public static float expandRadiusInner = 33.5f;
    public static float expandRadiusCompact = 36.0f;
    public static float expandRadiusCompactInner = 33.5f;
    /**
     * Counter shared by every instance; each spawned bubble takes the current value and then
     * increments it.
     */
    private static volatile long nextBubbleId = 1;
    SpreadConfig spreadConfig;
    BubbleSpreadValueAnimation bubbleSpreadValueAnimation = null;
    public boolean isSpreading = false;
    /**
     * Stays -1 until the first onDraw, so bubbles spawned before then are placed around (-1, -1)
     * and later moved by updateBubblePosition.
     */
    private int centerX = -1;
    private int centerY = -1;
    private int lastWidth = -1;
    private int lastHeight = -1;
    /**
     * Pixel radius for the inner ring; the default 0 keeps the default radii. It is read when the
     * animation is first built and on every start without a config.
     */
    private int startBubbleRadius;

    public BubbleSpreadVpnView(Context context) {
        super(context);
        initDrawable();
    }

    public BubbleSpreadVpnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public BubbleSpreadVpnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawable();
    }

    private void initDrawable() {
        drawable = getContext().getResources().getDrawable(R.drawable.bubble_1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransitionGroup(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getHeight() == this.lastHeight) {
            getWidth();
        }
        this.lastWidth = getWidth();
        this.lastHeight = getHeight();
        // Recomputed on every frame. Only bubbles with a negative start are moved to it; the
        // others keep the center they spawned with.
        this.centerX = getWidth() / 2;
        this.centerY = getHeight() / 2;
        if (this.bubbleSpreadValueAnimation != null) {
            this.bubbleSpreadValueAnimation.setCenter(this.centerX, this.centerY);
            this.bubbleSpreadValueAnimation.updateBubblePosition();
            this.bubbleSpreadValueAnimation.draw(canvas);
        }
        // Bubbles are painted before super.onDraw, and a layout draws its children after onDraw,
        // so the bubbles sit beneath the layout's content.
        super.onDraw(canvas);
    }

    public synchronized void startSpread() {
        startSpreadWithConfig(null);
    }

    /**
     * A null config means the default config. A non-null one is used as passed, and
     * startBubbleRadius is ignored.
     */
    public synchronized void startSpreadWithConfig(SpreadConfig config) {
        this.isSpreading = true;
        this.spreadConfig = config;
        ViewUtils.resetLayerType(this);
        if (this.bubbleSpreadValueAnimation == null) {
            // The animation is built once.
            this.bubbleSpreadValueAnimation = new BubbleSpreadValueAnimation(getContext(), this.startBubbleRadius);
        }
        if (config == null) {
            // spreadConfig keeps the null that was passed in, while the animation receives the
            // default config, moved out to the start radius when one is set.
            config = getDefaultConfig(getContext());
            if (this.startBubbleRadius > 0) {
                config.innerRadius = this.startBubbleRadius;
                config.outerRadius = this.startBubbleRadius + ViewUtils.dpToPx(getContext(), 70.0f);
            }
        }
        // Stopping first lets a second start call replace the running animation and its bubbles
        // instead of adding to them.
        this.bubbleSpreadValueAnimation.stopAnimation();
        this.bubbleSpreadValueAnimation.setConfig(config);
        this.bubbleSpreadValueAnimation.setCenter(this.centerX, this.centerY);
        // The host view must be set before startAnimation. Each update calls hostView.invalidate,
        // and restarts need the Handler created here on the calling thread's Looper.
        this.bubbleSpreadValueAnimation.setHostView(this);
        // isSpreading is true here, so the animation restarts itself after each run until
        // stopSpread.
        this.bubbleSpreadValueAnimation.setIsRepeating(this.isSpreading);
        this.bubbleSpreadValueAnimation.startAnimation();
    }

    /**
     * Also works before any start: with no animation it only clears the layer type.
     */
    public synchronized void stopSpread() {
        this.isSpreading = false;
        if (this.bubbleSpreadValueAnimation != null) {
            this.bubbleSpreadValueAnimation.stopAnimation();
            // Redraws so the next frame drops the bubbles that stopAnimation cleared.
            invalidate();
        }
        ViewUtils.clearLayerType(this);
    }

    /**
     * Builds a fresh config on each call, so callers may change it. The defaults give 5 to 9
     * bubbles per batch, sizes between 5 dp and 15 dp in pixels, and an outer ring 70 dp beyond
     * the inner one. Durations are in milliseconds.
     */
    public static SpreadConfig getDefaultConfig(Context context) {
        SpreadConfig config = new SpreadConfig();
        config.minCount = 5;
        config.countRange = 5;
        config.minSize = ViewUtils.dpToPx(context, 5.0f);
        config.sizeRange = ViewUtils.dpToPx(context, 10.0f);
        if (ViewConfig.isSmallScreen()) {
            config.innerRadius = ViewUtils.dpToPx(context, normalRadiusCompact);
            config.outerRadius = ViewUtils.dpToPx(context, normalRadiusCompact + 70.0f);
        } else {
            config.innerRadius = ViewUtils.dpToPx(context, normalRadius);
            config.outerRadius = ViewUtils.dpToPx(context, normalRadius + 70.0f);
        }
        config.animDuration = 2000;
        config.bubbleDuration = 1000;
        config.restartDelay = 250;
        return config;
    }

    /**
     * Returns the dp value, not converted to pixels.
     */
    public static float getNormalModeCircleRadius() {
        return ViewConfig.isSmallScreen() ? normalRadiusCompact : normalRadius;
    }

    public static float getExpandModeCircleRadius() {
        return ViewConfig.isSmallScreen() ? expandRadiusCompact : expandRadius;
    }

    /**
     * Takes pixels. Call it before the first start for it to reach the animation's own default
     * config, since the animation is built only once.
     */
    public void setStartBubbleRadius(int value) {
        this.startBubbleRadius = value;
    }

    /**
     * Runs one burst per run. The ValueAnimator's value is never read, only its play time, which
     * both schedules new batches and positions each bubble. When a run ends the bubbles are
     * cleared, and while isRepeating holds a new run is posted after restartDelay.
     */
    private static class BubbleSpreadValueAnimation implements ValueAnimator.AnimatorUpdateListener {
        public View hostView;
        public Handler handler;
        public ValueAnimator valueAnimator;
        public int centerX = -1;
        public int centerY = -1;
        Random random = new Random();
        public boolean isStopped = false;
        boolean isRepeating = false;
        Runnable restartTask;
        private long elapsedTime = 0;
        public Context context;
        public int startRadius;
        SpreadConfig config;
        ArrayList<Bubble> bubbles;

        class SpreadAnimatorListener implements Animator.AnimatorListener {
            SpreadAnimatorListener() {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Every bubble is cleared here after the run ends, so the next run starts with an
                // empty list.
                BubbleSpreadValueAnimation.this.removeFinishedBubbles();
                BubbleSpreadValueAnimation.this.resetBubbles();
                BubbleSpreadValueAnimation.this.restartSpreadAfter(BubbleSpreadValueAnimation.this.config.restartDelay);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                BubbleSpreadValueAnimation.this.resetBubbles();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }

        class RestartRunnable implements Runnable {
            RestartRunnable() {
            }

            @Override
            public final void run() {
                // Checked when the task runs, so a stop between posting and running prevents the
                // restart.
                if (BubbleSpreadValueAnimation.this.isRepeating) {
                    BubbleSpreadValueAnimation.this.startAnimation();
                }
            }
        }

        /**
         * Positions are in view pixels. Times are milliseconds on the animator's play time, with
         * elapsed measured from startTime.
         */
        private static class Bubble {
            public int angle;
            public int endDistance;
            public int startDistance;
            public float alpha;
            public float initialAlpha;
            public Drawable drawable;
            public long id;
            public long duration;
            public long startTime;
            public long elapsed;
            public long size;
            public PathMeasure pathMeasure;
            public Path path = new Path();
            public int startX;
            public int startY;
            public int endX;
            public int endY;
            public int drawX;
            public int drawY;
            public boolean isFinished = false;
        }

        /**
         * Built with the default config; setConfig later replaces it, but only with a non-null
         * one.
         */
        public BubbleSpreadValueAnimation(Context context, int startRadius) {
            this.context = context;
            this.startRadius = startRadius;
            this.elapsedTime = 0;
            this.bubbles = new ArrayList<>();
            if (this.config == null) {
                this.config = BubbleSpreadVpnView.getDefaultConfig(this.context);
            }
            if (this.startRadius > 0) {
                this.config.innerRadius = this.startRadius;
                this.config.outerRadius = this.startRadius + ViewUtils.dpToPx(this.context, 70.0f);
            }
            this.restartTask = new RestartRunnable();
        }

        public void setConfig(SpreadConfig config) {
            if (config != null) {
                this.config = config;
            }
        }

        public void setCenter(int x, int y) {
            this.centerX = x;
            this.centerY = y;
        }

        public final void setHostView(View hostView) {
            this.hostView = hostView;
            this.handler = new Handler();
        }

        public void setIsRepeating(boolean isRepeating) {
            this.isRepeating = isRepeating;
        }

        /**
         * Spawns the first batch at play time 0 before starting. Each run gets a new animator and
         * listener, so listeners do not pile up on one animator.
         */
        public final void startAnimation() {
            spawnBubbles(0);
            this.isStopped = false;
            this.elapsedTime = 0;
            // The animated value itself is never read; only the duration, animDuration
            // milliseconds, matters.
            this.valueAnimator = ValueAnimator.ofFloat(0.0f, 300000.0f);
            this.valueAnimator.setDuration(this.config.animDuration);
            this.valueAnimator.setRepeatCount(0);
            this.valueAnimator.addListener(new SpreadAnimatorListener());
            this.valueAnimator.addUpdateListener(this);
            this.valueAnimator.start();
        }

        /**
         * Without a host view the Handler is null, and no restart is posted.
         */
        public final void restartSpreadAfter(long delay) {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.restartTask);
                this.handler.postDelayed(this.restartTask, delay);
            }
            this.valueAnimator = null;
            if (this.hostView != null) {
                this.hostView.invalidate();
            }
        }

        public final void stopAnimation() {
            this.isStopped = true;
            this.isRepeating = false;
            if (this.valueAnimator != null) {
                // On Android, cancel also delivers onAnimationEnd, which posts a restart. The
                // resetBubbles call below runs after it and removes that posted task.
                this.valueAnimator.cancel();
            }
            resetBubbles();
        }

        /**
         * Marks bubbles that are invisible or past their duration and detaches the drawable's
         * callback. The list itself is emptied only by resetBubbles.
         */
        public final void removeFinishedBubbles() {
            Iterator<Bubble> it = this.bubbles.iterator();
            while (it.hasNext()) {
                Bubble b = it.next();
                if (b.alpha <= 0.0f || b.elapsed >= b.duration) {
                    b.isFinished = true;
                }
                if (b.isFinished && b.drawable != null) {
                    b.drawable.setCallback(null);
                }
            }
        }

        private void spawnBubbles(long startTime) {
            removeFinishedBubbles();
            HashMap<Integer, Integer> angleMap = new HashMap<>();
            // Random.nextInt needs a positive bound, so countRange and sizeRange must be above
            // zero. With the defaults, count is 5 to 9.
            int count = this.random.nextInt(this.config.countRange) + this.config.minCount;
            for (int i = 0; i < count; i++) {
                Bubble b = new Bubble();
                int sizeFactor;
                b.id = BubbleSpreadVpnView.nextBubbleId;
                BubbleSpreadVpnView.nextBubbleId++;
                // Negative, so draw skips the bubble until the first update sets its real elapsed
                // time.
                b.elapsed = -100;
                b.size = this.random.nextInt(this.config.sizeRange) + this.config.minSize;
                // 0.2 plus a value in [0, 1) is capped at 1, so about one bubble in five starts
                // fully opaque.
                b.initialAlpha = Math.min(0.2f + this.random.nextFloat(), 1.0f);
                b.alpha = b.initialAlpha;
                // The start point is pushed out by 2 or 3 bubble sizes. For example, size 10 px
                // with sizeFactor = 3 starts the bubble 30 px beyond innerRadius.
                sizeFactor = this.random.nextInt(2) + 2;
                b.startDistance = this.config.innerRadius + ((int) (sizeFactor * b.size));
                b.endDistance = this.config.outerRadius + ((int) (sizeFactor * b.size));
                b.angle = this.random.nextInt(360);
                int triedAngleCount = 0;
                // Avoids repeating an angle within this batch, but gives up after five more draws
                // and keeps whatever angle it has.
                while (angleMap.containsKey(b.angle)) {
                    b.angle = this.random.nextInt(360);
                    triedAngleCount++;
                    if (triedAngleCount >= 5) {
                        break;
                    }
                }
                angleMap.put(b.angle, 0);
                // Y is subtracted because screen y grows downward, so angle 90 points up. With
                // center (200, 200), startDistance 100 and angle 90, the start is (200, 100).
                b.startX = this.centerX + ((int) (b.startDistance * Math.cos((b.angle * Math.PI) / 180.0d)));
                b.startY = this.centerY - ((int) (b.startDistance * Math.sin((b.angle * Math.PI) / 180.0d)));
                b.endX = this.centerX + ((int) (b.endDistance * Math.cos((b.angle * Math.PI) / 180.0d)));
                b.endY = this.centerY - ((int) (b.endDistance * Math.sin((b.angle * Math.PI) / 180.0d)));
                b.drawX = b.startX;
                b.drawY = b.startY;
                b.startTime = startTime;
                b.duration = this.config.bubbleDuration;
                b.path.reset();
                b.path.moveTo(b.startX, b.startY);
                b.path.lineTo(b.endX, b.endY);
                b.pathMeasure = new PathMeasure(b.path, false);
                // Every bubble shares the static drawable, so draw overwrites this alpha for each
                // bubble.
                b.drawable = BubbleSpreadVpnView.drawable;
                if (b.drawable != null) {
                    b.drawable.setAlpha((int) (b.alpha * 255.0f));
                }
                this.bubbles.add(b);
            }
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // Spawns each batch 250 ms ahead of its start time. Play time 0 gives a batch at 250,
            // followed by batches at 500, 750, 1000 and 1250. After that elapsedTime becomes -1
            // and spawning stops, so with the batch from startAnimation a run has six batches.
            if (animation.getCurrentPlayTime() >= this.elapsedTime && this.elapsedTime >= 0) {
                this.elapsedTime += 250;
                if (this.elapsedTime >= 250) {
                    spawnBubbles(this.elapsedTime);
                }
                if (this.elapsedTime > 1000) {
                    this.elapsedTime = -1;
                }
            }
            long currentTime = animation.getCurrentPlayTime();
            animation.getDuration();
            Iterator<Bubble> it = this.bubbles.iterator();
            while (it.hasNext()) {
                Bubble b = it.next();
                b.elapsed = currentTime - b.startTime;
                // Bubbles whose start is still ahead keep their place; bubbles past their duration
                // become fully transparent.
                if (b.elapsed < 0 || b.elapsed > b.duration) {
                    if (b.elapsed >= b.duration) {
                        b.alpha = 0.0f;
                    }
                } else {
                    // Moves linearly along the straight path. With a path length of 70 px, elapsed
                    // 250 and duration 1000, the bubble is 17.5 px from its start.
                    float distance = b.pathMeasure.getLength() * b.elapsed / b.duration;
                    float[] pos = new float[]{0.0f, 0.0f};
                    b.pathMeasure.getPosTan(distance, pos, new float[]{0.0f, 0.0f});
                    b.drawX = (int) pos[0];
                    b.drawY = (int) pos[1];
                    // Fades linearly to zero over the duration: initialAlpha 0.8 at elapsed 250 of
                    // 1000 gives 0.6.
                    float alpha = b.initialAlpha - ((b.initialAlpha * ((float) b.elapsed)) / ((float) b.duration));
                    if (alpha <= 0.0f) {
                        alpha = 0.0f;
                    }
                    b.alpha = alpha;
                }
            }
            this.hostView.invalidate();
        }

        public final void draw(Canvas canvas) {
            Iterator<Bubble> it = this.bubbles.iterator();
            while (it.hasNext()) {
                Bubble b = it.next();
                // The bounds put the drawable's top-left corner at the path point, so the bubble
                // extends size pixels right and down from it.
                if (!b.isFinished && b.elapsed >= 0 && b.drawable != null) {
                    b.drawable.setBounds(b.drawX, b.drawY, b.drawX + ((int) b.size), b.drawY + ((int) b.size));
                    b.drawable.setAlpha((int) (b.alpha * 255.0f));
                    b.drawable.draw(canvas);
                }
            }
        }

        /**
         * Removes a pending restart before clearing. onAnimationEnd calls restartSpreadAfter after
         * this, so that new post survives.
         */
        public final void resetBubbles() {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.restartTask);
            }
            if (this.bubbles != null) {
                Iterator<Bubble> it = this.bubbles.iterator();
                while (it.hasNext()) {
                    Bubble b = it.next();
                    if (b.drawable != null) {
                        b.drawable.setCallback(null);
                    }
                }
                this.bubbles.clear();
            }
            this.valueAnimator = null;
            if (this.hostView != null) {
                this.hostView.invalidate();
            }
        }

        // Bubbles spawned before the view had a size have negative positions; move them onto the real center.
        public final void updateBubblePosition() {
            Iterator<Bubble> it = this.bubbles.iterator();
            while (it.hasNext()) {
                Bubble b = it.next();
                if (b.startX >= 0 && b.startY >= 0) {
                    continue;
                }
                // The +1 undoes the -1 default center. With a spawn center of -1, angle 90 and
                // startDistance 100, startY is -101; a real centerY of 200 moves it to 100, and
                // startX goes from -1 to 200.
                b.startX += this.centerX + 1;
                b.startY += this.centerY + 1;
                b.endX += this.centerX + 1;
                b.endY += this.centerY + 1;
                b.drawX = b.startX;
                b.drawY = b.startY;
                // The motion is read from the path, so it is rebuilt on the moved points.
                b.path.reset();
                b.path.moveTo(b.startX, b.startY);
                b.path.lineTo(b.endX, b.endY);
                b.pathMeasure = new PathMeasure(b.path, false);
            }
        }
    }

    /**
     * Durations and the delay are milliseconds, and radii and sizes are pixels. Each min and range
     * pair gives a random value from min up to min plus range minus one.
     */
    public static class SpreadConfig {
        public int animDuration;
        public int bubbleDuration;
        public int countRange;
        public int innerRadius;
        public int minCount;
        public int minSize;
        public int outerRadius;
        public int restartDelay;
        public int sizeRange;
    }
}
