package hotspot.hotspotvpn.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Used to ensure the Views state is reset when the user drags the event outside
 * of the bounds of the View.
 */
public final class StateResetTouchDelegate extends TouchDelegate {
	/** track whether user is pushing inside or outside the Views slop */
	private boolean pressedInside;

	/** The Views touch rect */
	private Rect touchRect;

	/** touchRect expanded by the touch slop */
	private Rect slopRect;

	/** view to delegate action to */
	private View delegateView;

	/** touch slop bounds offset */
	private int touchSlop;

	public StateResetTouchDelegate(Rect bounds, View delegate) {
		super(bounds, delegate);

		this.touchRect = bounds;
		this.touchSlop = ViewConfiguration.get(delegate.getContext()).getScaledTouchSlop();
		// A copy, so the inset does not alter the bounds passed to the superclass. The slop rect
		// is larger by touchSlop on every side.
		this.slopRect = new Rect(bounds);
		slopRect.inset(-touchSlop, -touchSlop);
		this.delegateView = delegate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean send = false;
		boolean inside = true;

		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (touchRect.contains(x, y)) {
					pressedInside = true;
					inside = true;
					send = true;
				} else {
					pressedInside = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				// Events are forwarded only for gestures whose DOWN landed inside touchRect.
				send = pressedInside;
				inside = slopRect.contains(x, y);
				if (send && !inside) {
					// Send some fake coordinates outside the view
					inside = false;
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// a move inside the slop keeps the press, so the later up is still sent
					break;
				}
				// an up inside the slop is handled like a cancel: the pressed state is reset
			case MotionEvent.ACTION_CANCEL:
				send = pressedInside;
				pressedInside = false;
				break;
		}

		if (send) {
			int w = delegateView.getWidth();
			int h = delegateView.getHeight();
			if (inside) {
				// setLocation rewrites the caller's event in place.
				event.setLocation(w / 2, h / 2);
			} else {
				// A point beyond the slop outside the view makes the view drop its pressed state.
				event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
			}
			return delegateView.dispatchTouchEvent(event);
		}

		return false;
	}
}
