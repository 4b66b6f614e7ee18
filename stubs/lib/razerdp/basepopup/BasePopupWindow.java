/*
 * Stand-in for the BasePopup library (razerdp), which no registry serves: a real PopupWindow that
 * covers the activity, with the members this app calls.
 */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

/**
 * Shows the subclass's view in a focusable, full-screen PopupWindow centred on the activity's
 * decor view. It makes the click-to-dismiss view close the popup and plays the show animation when
 * both it and the anima view are non-null. Dismissal only notifies the listener given to
 * setOnDismissListener, since onDismiss() here is empty and never called.
 */
public abstract class BasePopupWindow {
    private final Activity context;
    private final View popupView;
    private final PopupWindow popupWindow;
    private OnDismissListener onDismissListener;

    public BasePopupWindow(Activity context) {
        this.context = context;
        popupView = onCreatePopupView();
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public abstract View onCreatePopupView();

    protected abstract Animation initShowAnimation();

    public abstract View initAnimaView();

    public abstract View getClickToDismissView();

    public Context getContext() {
        return context;
    }

    public View findViewById(int id) {
        return popupView.findViewById(id);
    }

    /**
     * Scales the view up from its centre.
     */
    protected Animation getDefaultScaleAnimation() {
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    public void showPopupWindow() {
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        View animaView = initAnimaView();
        Animation animation = initShowAnimation();
        if (animaView != null && animation != null) {
            animaView.startAnimation(animation);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Called by the app's dismiss listener once the popup is gone.
     */
    public void onDismiss() {
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
