/*
 * Error popup over popup_net whose textView shows the message passed to the constructor; with a
 * null or empty message the layout's own text stays.
 */
package hotspot.hotspotvpn.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import hotspot.hotspotvpn.R;

/**
 * 解锁连接错误提示框
 *
 */
public class ErrorVpnPopUp extends BaseVpnPopups implements View.OnClickListener {

  private String errorString;
  private TextView textView;

  public ErrorVpnPopUp(Activity context) {
    super(context);
  }

  /**
   * Only stores the message; initializePopView applies it when the popup is shown.
   */
  public ErrorVpnPopUp (Activity context, String error) {
    this(context);
    this.errorString = error;
  }

  @Override protected int getLayoutId() {
    return R.layout.popup_net;
  }

  @Override protected int getAnimId() {
    return R.id.linearlayout_popup_anima;
  }

  @Override protected int getDisMissView() {
    return R.id.click_to_dismiss;
  }

  @Override protected void initializePopView() {
    textView = (TextView) findViewById(R.id.textView);
    if(errorString!=null&&!"".equals(errorString)){
      textView.setText(errorString);
    }
  }

  /**
   * The switch has no cases, so every click that reaches this listener dismisses the popup.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {

    }
    dismiss();
  }
}
