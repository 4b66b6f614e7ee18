/*
 * Popup over popup_run_out with a message and a button label, both set from the constructor
 * strings when the popup is shown; a null or empty string keeps the layout's own text.
 */
package hotspot.hotspotvpn.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import hotspot.hotspotvpn.R;

/**
 * 余额不足弹窗
 *
 */
public class RunOutVpnPopUp extends BaseVpnPopups implements View.OnClickListener {
  private String text;
  private String text2;
  private TextView textView;
  private TextView textView2;

  public RunOutVpnPopUp(Activity context) {
    super(context);
  }

  public RunOutVpnPopUp(Activity context, String text, String text2) {
    this(context);
    this.text=text;
    this.text2=text2;
  }

  @Override protected int getLayoutId() {
    return R.layout.popup_run_out;
  }

  @Override protected int getAnimId() {
    return R.id.linearlayout_popup_anima;
  }

  @Override protected int getDisMissView() {
    return R.id.click_to_dismiss;
  }

  @Override protected void initializePopView() {
    textView = (TextView) findViewById(R.id.textView);
    // The null check skips a layout without textView instead of failing on setText.
    if(textView!=null&&!TextUtils.isEmpty(text)){
      textView.setText(text);
    }
    textView2=(TextView)findViewById(R.id.tv_ok);
    if(textView2!=null){
      if(!TextUtils.isEmpty(text2)){
        textView2.setText(text2);
      }
      // Attached whether or not text2 is empty, so the button also closes the popup under its
      // default label.
      textView2.setOnClickListener(this);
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
