/*
 * Rating popup over popup_star that lights the first rank of its five star images. rank comes from
 * the constructor or setRank and is read only in initializePopView, so setRank after showing has
 * no visible effect until the next show.
 */
package hotspot.hotspotvpn.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import hotspot.hotspotvpn.R;

/**
 * 评分弹框
 *
 */
public class StarVpnPopUp extends BaseVpnPopups implements View.OnClickListener {

  /**
   * Number of lit stars, from 0 to 5 to match the five star views; 0 leaves every star as laid
   * out.
   */
  private int rank = 0;
  private ImageView[] imageViews;
  private ImageView star0;
  private ImageView star1;
  private ImageView star2;
  private ImageView star3;
  private ImageView star4;

  public StarVpnPopUp(Activity context) {
    super(context);
  }

  public StarVpnPopUp(Activity context, int rank) {
    this(context);
    this.rank=rank;
  }

  @Override protected int getLayoutId() {
    return R.layout.popup_star;
  }

  @Override protected int getAnimId() {
    return R.id.linearlayout_popup_anima;
  }

  @Override protected int getDisMissView() {
    return R.id.click_to_dismiss;
  }

  @Override protected void initializePopView() {
    imageViews=new ImageView[5];
    star0=(ImageView)findViewById(R.id.iv_star0);
    star1=(ImageView)findViewById(R.id.iv_star1);
    star2=(ImageView)findViewById(R.id.iv_star2);
    star3=(ImageView)findViewById(R.id.iv_star3);
    star4=(ImageView)findViewById(R.id.iv_star4);
    imageViews[0]=star0;
    imageViews[1]=star1;
    imageViews[2]=star2;
    imageViews[3]=star3;
    imageViews[4]=star4;

    // Lights stars from left to right: with rank 3, iv_star0 to iv_star2 get star_light and
    // iv_star3 and iv_star4 keep the layout image.
    for(int i=0;i<rank;i++){
      imageViews[i].setImageResource(R.mipmap.star_light);
    }
  }

  public void setRank(int rank){
    this.rank=rank;
  }

  /**
   * The empty switch matches nothing, so every click that reaches here dismisses.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {

    }
    dismiss();
  }
}
