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
     * Each call destroys the ad held in interstitialAd, replaces it with a new object and starts
     * loading it. If loading fails, nothing is shown and only a log line is written.
     */
    public static void FBInterstitialAd(Context mContext) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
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

            // show() is called on the ad that finished loading, whatever the field holds by then.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                ((InterstitialAd) ad).show();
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
        if (interstitialAd1 != null) {
            interstitialAd1.destroy();
        }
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

            // Shows the ad that finished loading, whatever interstitialAd1 holds by then.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                ((InterstitialAd) ad).show();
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
        if (interstitialAd2 != null) {
            interstitialAd2.destroy();
        }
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

            // Shows the ad that finished loading, whatever interstitialAd2 holds by then.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                ((InterstitialAd) ad).show();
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
