package hotspot.hotspotvpn.interstitialad;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import hotspot.hotspotvpn.R;

/**
 * Three static slots, each of which loads an interstitial and shows it as soon as it loads. All
 * three read the same placement string resource.
 */
public class FacebookInterstitialAd {
    public static String TAG = "FacebookInterstitialAd";

    public static InterstitialAd interstitialAd;

    /**
     * Each call replaces interstitialAd with a new object and starts loading it. If loading fails,
     * nothing is shown and only a log line is written.
     */
    public static void FBInterstitialAd(Context mContext) {
        // Instantiate an InterstitialAd object
        interstitialAd = new InterstitialAd(mContext,mContext.getResources().getString(R.string.facebookinterstialad_placement1));
        // Set a listener to get notified on changes or when the user interact with the ad.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            // show() is called on whatever the interstitialAd field holds when the load finishes,
            // not on the ad passed in, so a second call before then changes which object is shown.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        // The listener is attached before loadAd so that the load result, including the automatic
        // show in onAdLoaded, reaches it.
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    public static InterstitialAd interstitialAd1;

    /**
     * Same flow as FBInterstitialAd but stored in interstitialAd1, so calling it leaves the first
     * slot untouched.
     */
    public static void FBInterstitialAd1(Context mContext) {
        // Instantiate an InterstitialAd object
        interstitialAd1 = new InterstitialAd(mContext,mContext.getResources().getString(R.string.facebookinterstialad_placement1));
        // Set a listener to get notified on changes or when the user interact with the ad.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            // Shows the object currently held in interstitialAd1, which a later FBInterstitialAd1
            // call may have replaced.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd1.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        interstitialAd1.setAdListener(interstitialAdListener);
        interstitialAd1.loadAd();
    }

    public static InterstitialAd interstitialAd2;

    /**
     * Same flow again with interstitialAd2 as the third independent slot.
     */
    public static void FBInterstitialAd2(Context mContext) {
        // Instantiate an InterstitialAd object
        interstitialAd2 = new InterstitialAd(mContext,mContext.getResources().getString(R.string.facebookinterstialad_placement1));
        // Set a listener to get notified on changes or when the user interact with the ad.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            // Shows the object currently held in interstitialAd2, which a later FBInterstitialAd2
            // call may have replaced.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd2.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        interstitialAd2.setAdListener(interstitialAdListener);
        interstitialAd2.loadAd();
    }
}
