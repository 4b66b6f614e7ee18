/*
 * Binds each VPN server row in a quick-adapter list. A row shows a country flag, an address, a
 * ping text and a status icon. The row whose server id matches the saved "default_serverid"
 * preference also gets cyan text. Clicking a row saves that item's id, hands the item back through
 * CountryServerListActivity.setResult, moves the success icon and rebinds every row. It then tries
 * to show a Facebook interstitial and falls back to AdMob. The selected id and the last
 * highlighted icon view are instance fields shared by binding and click handling.
 */
package hotspot.hotspotvpn.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.activity.CountryServerListActivity;
import hotspot.hotspotvpn.interstitialad.AdmobInterstitialAd;
import hotspot.hotspotvpn.interstitialad.FacebookInterstitialAd;
import hotspot.hotspotvpn.model.BeanModel;
import hotspot.hotspotvpn.utils.CountryIcoUtil;
import hotspot.hotspotvpn.utils.SPUtil;

import java.util.List;

public class CountryServerListAdapter extends BaseQuickAdapter<BeanModel.VpnDetail, BaseViewHolder> {

    /**
     * Holds the most recently read or clicked server id; every bind overwrites it from
     * preferences, so it only means "selected" during a single convert call.
     */
    private String userServerID;
    Activity activity;
    /**
     * The status icon currently showing the success image, kept so the next click can turn it back
     * to the not-connected icon before marking the new row.
     */
    private ImageView ivitemimagestatus;

    public CountryServerListAdapter(Activity activity, int layoutResId, List<BeanModel.VpnDetail> data) {
        super(layoutResId, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder holder, BeanModel.VpnDetail item) {
        // This item's id is passed as the fallback, so when no id is saved the row being bound
        // matches itself, is highlighted, and the match branch below stores its id.
        userServerID = (String) SPUtil.getPreferences().get(mContext, "default_serverid", item.getServer_id());
        // Recycled holders can still show the success icon and colour from an earlier row, so each
        // bind starts from the not-connected icon and white text.
        holder.setImageResource(R.id.iv_server_image_status, R.mipmap.connect_no);
        holder.setTextColor(R.id.tv_server_address, Color.WHITE);
        holder.setTextColor(R.id.item_text_ping, Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                userServerID = item.getServer_id();
                if (userServerID != null) {
                    SPUtil.getPreferences().put(mContext, "default_serverid", userServerID);
                }
                CountryServerListActivity.setResult(mContext, item);

                if (ivitemimagestatus != null) {
                    ivitemimagestatus.setImageResource(R.mipmap.connect_no);
                }
                holder.setImageResource(R.id.iv_server_image_status, R.mipmap.connect_success);
                ivitemimagestatus = holder.getView(R.id.iv_server_image_status);
                // Rebinding moves the cyan text to the chosen row.
                notifyDataSetChanged();
                // A new Facebook interstitial is assigned to the shared static on every click, and
                // both ad helpers run before the loaded checks below.
                FacebookInterstitialAd.interstitialAd = new InterstitialAd(mContext, mContext.getResources().getString(R.string.facebookinterstialad_placement1));
                FacebookInterstitialAd.FBInterstitialAd(mContext);
                MobileAds.initialize(mContext, mContext.getResources().getString(R.string.admob_appid));
                AdmobInterstitialAd.admobInterstitialAds(mContext);
                // Facebook takes precedence; AdMob is shown only when Facebook has not loaded, and
                // if neither has loaded the click just logs.
                if (FacebookInterstitialAd.interstitialAd != null && FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
                    FacebookInterstitialAd.interstitialAd.show();
                } else if (AdmobInterstitialAd.mInterstitialAd != null && AdmobInterstitialAd.mInterstitialAd.isLoaded()) {
                    AdmobInterstitialAd.mInterstitialAd.show();
                } else {
                    Log.d("CountryServerListAdapter", "The interstitial wasn't loaded yet.");
                }
                activity.overridePendingTransition(R.anim.pullup, R.anim.popup);

            }
        });
        if (item.getServer_id() != null) {
            if (userServerID.equals(item.getServer_id())) {
                holder.setImageResource(R.id.iv_server_image_status, R.mipmap.connect_success);
                ivitemimagestatus = holder.getView(R.id.iv_server_image_status);
                SPUtil.getPreferences().put(mContext, "default_serverid", userServerID);
                holder.setTextColor(R.id.tv_server_address, Color.parseColor("#00BCD4"));
                holder.setTextColor(R.id.item_text_ping, Color.parseColor("#00BCD4"));
            }
        }
        // Address and flag are set only when present; a null leaves whatever the recycled holder
        // showed before.
        if (item.getAddress_name() != null) {
            holder.setText(R.id.tv_server_address, item.getAddress_name());
        }
        if (item.getCountry() != null) {
            holder.setImageResource(R.id.iv_server_country, CountryIcoUtil.getRes(item.getCountry()));
        }

        holder.setText(R.id.item_text_ping, String.format(mContext.getString(R.string.text_msecond), item.getPing()));
    }
}
