/*
 * Base for the app's popups built on BasePopupWindow: each subclass supplies a layout id, the id
 * of the view to animate and the id of the view whose click dismisses, and this class inflates the
 * layout and looks those views up in it. Showing depends on PopupUtils.isUICreated: while it is
 * false the instance is handed to PopupUtils instead of being shown. When a popup is shown,
 * initializePopView runs after the window appears, so subclasses bind their views there.
 */
package hotspot.hotspotvpn.popup;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import hotspot.hotspotvpn.utils.PopupUtils;

import razerdp.basepopup.BasePopupWindow;

/**
 * popup基类
 *
 */
public abstract class BaseVpnPopups extends BasePopupWindow {
  private View view;

  public BaseVpnPopups(Activity context) {
    super(context);
  }

  /**
   * 创建popup view
   */
  @Override public View onCreatePopupView() {
    // Kept in a field because initAnimaView and getClickToDismissView search this same view, so
    // onCreatePopupView must run before them.
    view= LayoutInflater.from(getContext()).inflate(getLayoutId(),null);
    return view;
  }

  /**
   * 返回动画类型
   */
  @Override protected Animation initShowAnimation() {
    return getDefaultScaleAnimation();
  }

  /**
   * @return 执行动画
   */
  @Override public View initAnimaView() {
    return view.findViewById(getAnimId());
  }

  /**
   * @return 设置点击view dismiss popup
   */
  @Override public View getClickToDismissView() {
    return view.findViewById(getDisMissView());
  }

  /**
   * 获取layout资源id
   * @return 返回的layout id
   */
  @LayoutRes protected abstract int getLayoutId();

  /**
   * 初始化popview
   */
  protected abstract void initializePopView();

  /**
   * @return 返回需要动画的view id
   */
  protected abstract int getAnimId();

  /**
   * @return 返回点击可以dismiss的id
   */
  protected abstract int getDisMissView();

  /**
   * 显示popupwindow
   */
  @Override public void showPopupWindow() {
    if(PopupUtils.isUICreated){
      showPopup();
    }else{
      PopupUtils.setPopupInstance(this);
    }
  }

  /**
   * Skips the isUICreated check, then calls initializePopView so that subclass lookups find views
   * in the layout now on screen.
   */
  public void showPopup(){
      super.showPopupWindow();
      initializePopView();
  }

}
