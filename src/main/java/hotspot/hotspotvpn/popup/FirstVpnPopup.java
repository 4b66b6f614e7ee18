/*
 * One-time hint popup over popup_first; once it is shown, a click on its animated content
 * container closes it.
 */
package hotspot.hotspotvpn.popup;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import hotspot.hotspotvpn.R;

/**
 * 第一次提示
 *
 */
public class FirstVpnPopup extends BaseVpnPopups implements View.OnClickListener {

  private LinearLayout con;

  public FirstVpnPopup(Activity context) {
    super(context);
  }

  @Override protected int getLayoutId() {
    return R.layout.popup_first;
  }

  @Override protected int getAnimId() {
    return R.id.linearlayout_popup_anima;
  }

  @Override protected int getDisMissView() {
    return R.id.click_to_dismiss;
  }

  @Override protected void initializePopView() {
    // The same id is the animation target, so the click listener sits on the view that scales in.
    con = (LinearLayout) findViewById(R.id.linearlayout_popup_anima);
    con.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    dismiss();
  }
}
