package hotspot.hotspotvpn.interstitialad;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hotspot.hotspotvpn.R;

/**
 * Two static AdMob slots. Each call replaces its slot with a new object and starts loading it;
 * MainActivity sets the listeners and shows them.
 */
public class AdmobInterstitialAd {

    public static InterstitialAd mInterstitialAd;

    public static InterstitialAd mInterstitialAd1;

    public static void admobInterstitialAds(Context mContext) {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void admobInterstitialAds1(Context mContext) {
        mInterstitialAd1 = new InterstitialAd(mContext);
        mInterstitialAd1.setAdUnitId(mContext.getResources().getString(R.string.admob_interstitial1));
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
    }
}
