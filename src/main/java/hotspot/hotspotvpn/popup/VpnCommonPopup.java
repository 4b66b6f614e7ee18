/*
 * General popup over popup_common with an optional message and an optional button label; each
 * replaces the layout text only when it is non-empty, and only when the popup is shown. The
 * one-argument constructor leaves text2 null, so the layout's own button label shows.
 */
package hotspot.hotspotvpn.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import hotspot.hotspotvpn.R;

/**
 * 通用弹框
 *
 */
public class VpnCommonPopup extends BaseVpnPopups implements View.OnClickListener {
  private String text;
  private TextView textView;
  private String text2;
  private TextView tvok;

  public VpnCommonPopup(Activity context) {
    super(context);
  }

  public VpnCommonPopup(Activity context, String text) {
    this(context);
    this.text=text;
  }

  public VpnCommonPopup(Activity context, String text, String text2) {
    this(context);
    this.text=text;
    this.text2=text2;
  }

  @Override protected int getLayoutId() {
    return R.layout.popup_common;
  }

  @Override protected int getAnimId() {
    return R.id.linearlayout_popup_anima;
  }

  @Override protected int getDisMissView() {
    return R.id.click_to_dismiss;
  }

  @Override protected void initializePopView() {
    textView = (TextView) findViewById(R.id.textView);
    if(textView!=null&&!TextUtils.isEmpty(text)){
      textView.setText(text);
    }
    tvok=(TextView)findViewById(R.id.tv_ok);
    // Only the label depends on text2; the listener below is set separately.
    if(tvok!=null&&!TextUtils.isEmpty(text2)){
      tvok.setText(text2);
    }
    // Set whether or not text2 is empty, so the button always dismisses when the view exists.
    if(tvok!=null){
      tvok.setOnClickListener(this);
    }
  }

  /**
   * Only a tv_ok click dismisses; clicks on other ids fall through.
   */
  @Override public void onClick(View view) {
    switch (view.getId()){
      case R.id.tv_ok:
        dismiss();
        break;
    }
  }
}
