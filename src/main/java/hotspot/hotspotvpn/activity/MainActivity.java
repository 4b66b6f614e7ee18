/*
 * Main screen of a VPN client: it shows the connect button, the remaining time and the chosen
 * server, and it rotates several banner, interstitial and rewarded ads around those actions.
 * ServiceVpn's static fields (IsRunning, isConnected, leftTime, ProxyUrl, isInited) are the shared
 * state, and setVpnConnectStatus redraws the button, progress arc and animations from them. Server
 * data comes from the launching intent or from a saved JSON copy and goes through
 * initializeServerUrl. After that, isVpnInit lets the toggle start or stop the service. Some ad
 * callbacks ask Http.checkInstall for a time value, store it plus 7200 as the left time, and
 * animate the counter up to it with addVpnTimeAnim.
 */
package hotspot.hotspotvpn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.rom4ek.arcnavigationview.ArcNavigationView;

import hotspot.hotspotvpn.R;
import hotspot.hotspotvpn.api.ApiUnifySubscriber;
import hotspot.hotspotvpn.api.Http;
import hotspot.hotspotvpn.http.BaseAppResponse;
import hotspot.hotspotvpn.interstitialad.AdmobInterstitialAd;
import hotspot.hotspotvpn.interstitialad.FacebookInterstitialAd;
import hotspot.hotspotvpn.model.ServerUrlModel;
import hotspot.hotspotvpn.popup.FirstVpnPopup;
import hotspot.hotspotvpn.popup.RunOutVpnPopUp;
import hotspot.hotspotvpn.service.ServiceVpn;
import hotspot.hotspotvpn.utils.CountryIcoUtil;
import hotspot.hotspotvpn.utils.DeviceCuidUtil;
import hotspot.hotspotvpn.utils.EnyUtils;
import hotspot.hotspotvpn.utils.FileUtil;
import hotspot.hotspotvpn.utils.NetUtils;
import hotspot.hotspotvpn.utils.PackageUtils;
import hotspot.hotspotvpn.utils.RatingGuideToast;
import hotspot.hotspotvpn.utils.SPUtil;
import hotspot.hotspotvpn.utils.TimeUtils;
import hotspot.hotspotvpn.utils.ToastUtil;
import hotspot.hotspotvpn.view.ArcVpnProgress;
import hotspot.hotspotvpn.view.BubbleSpreadVpnView;
import hotspot.hotspotvpn.view.TextVpnProgress;
import hotspot.hotspotvpn.view.VPNCircleLoadingView;
import hotspot.hotspotvpn.view.WaveVpnCircleView;

import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Registers itself as ServiceVpn's status listener, ArcVpnProgress's static listener, the
 * rewarded-video listener and the click and navigation listener, so callbacks from the service,
 * the arc view, ads and the UI all land on this one instance.
 */
public class MainActivity extends BaseActivity implements ServiceVpn.onStatusChangedListener, ArcVpnProgress.onStatusListener, RewardedVideoAdListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set when the server changes during a connection; onDisconnect reads it to start the service
     * again.
     */
    public static boolean isVpnRestart = false;
    public static String TAG = "MainActivity";
    /**
     * Tells the VPN-consent result apart from the server-list result (request code 0) in
     * onActivityResult; any value works as long as both places use this constant.
     */
    private static final int START_VPN_SERVICE_REQUEST_CODE = 1985;
    private DrawerLayout drawerLayout;
    ArcNavigationView navigationView;
    View connect_btn_main_bg;
    public TextView tvservercountryaddress;
    public TextView tvdisplaytime;
    public TextView tvinvite;
    private TextVpnProgress textVpnProgress;
    private ImageView ivservercountryflag;
    LinearLayout linearlayoutconnectserveraddress;
    LinearLayout linearlayoutwatchads;
    LinearLayout linearlayoutconnectserver;
    LinearLayout linearlayoutdrawershareapp;
    LinearLayout linearlayoutdrawerlike;
    LinearLayout linearlayoutdrawerupdate;
    LinearLayout linearlayoutdrawermoreapp;
    WaveVpnCircleView waveVpnCircleView;
    private ArcVpnProgress arcProgress;
    private ToggleButton toggleButton;
    VPNCircleLoadingView vpnCircleLoadingView;
    BubbleSpreadVpnView bubbleSpreadVpnView;
    Toolbar toolbar;
    InterstitialAd mInterstitialFacebookAd;
    AdRequest adRequest;
    AdView bannerAdView;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Last formatted remaining-time string written by timeChange and shown on both the arc and the
     * text view.
     */
    private String serverLeftTime = "0";
    /**
     * Server record taken from the launching intent or parsed from the saved "default_ssurl" JSON;
     * it stays null if neither gives a usable value.
     */
    private ServerUrlModel serverUrl = null;
    /**
     * Created in initializeViews and first loaded in initializeListeners, so those two must run in
     * that order; onRewardedVideoAdClosed requests the next one.
     */
    private RewardedVideoAd mRewardedVideoAd;

    @SuppressLint("InlinedApi")
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // ServiceVpn and ArcVpnProgress hold their listeners statically, so they are cleared here;
        // otherwise those classes would keep calling into and referencing this activity after it
        // is destroyed.
        ArcVpnProgress.setListener(null);
        linearlayoutconnectserveraddress.setOnClickListener(null);
        toggleButton.setOnClickListener(null);
        ServiceVpn.removeOnStatusChangedListener(this);
        // The same call is made from onDisconnect, so time is reported both when the service
        // disconnects and when this screen goes away.
        Http.reduceVpnTimeVoid(this);
        destroyInterstitialAd();
        mRewardedVideoAd.setRewardedVideoAdListener(null);
        mInterstitialFacebookAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests the next rewarded video as soon as one closes, so the watch-ads button has a
        // loaded ad to show next time.
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded), new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The current time is captured before the network call so the animation can count up from
        // what the user saw to the new total.
        final float leftTimeOri = ServiceVpn.leftTime;
        Http.checkInstall().subscribe(new ApiUnifySubscriber<BaseAppResponse<Integer>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(BaseAppResponse<Integer> leftTime) {
                // The server's value plus 7200 becomes the new total; for data 3600 the left time
                // is set to 10800, whatever it was before.
                float serverTotalTime = leftTime.data + 7200;
                ServiceVpn.setLeftTime(serverTotalTime);
                // Starts the count-up from the captured old value to the value now in
                // ServiceVpn.leftTime.
                addVpnTimeAnim((int) leftTimeOri);
            }
        });
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    protected void initializeViews(Bundle savedInstanceState) {

        // Facebook banner first; if it fails, its container is hidden and the AdMob banner in the
        // same layout is shown instead, so only one banner is visible at a time.
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, getResources().getString(R.string.facebookbanner), AdSize.BANNER_HEIGHT_50);
        final LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fallback path: MobileAds is initialized here because this may run before
                // initInterstitialAd has done so, and then the AdMob banner is loaded.
                adContainer.setVisibility(View.GONE);
                MobileAds.initialize(MainActivity.this, MainActivity.this.getResources().getString(R.string.admob_appid));
                bannerAdView = findViewById(R.id.bannerAdView);
                bannerAdView.setVisibility(View.VISIBLE);
                adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A loaded Facebook banner hides the AdMob banner view in case an earlier error
                // had made it visible.
                adContainer.setVisibility(View.VISIBLE);
                bannerAdView = findViewById(R.id.bannerAdView);
                bannerAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Standalone interstitial used by the watch-ads button; it shows itself as soon as it
        // loads, and closing it grants time the same way a rewarded video does.
        mInterstitialFacebookAd = new InterstitialAd(this, getResources().getString(R.string.facebookinterstialad_placement1));
        mInterstitialFacebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing this interstitial gives the same reward as onRewarded: server value plus
                // 7200 as the new left time, animated from the value captured here.
                final float leftTimeOri = ServiceVpn.leftTime;
                Http.checkInstall().subscribe(new ApiUnifySubscriber<BaseAppResponse<Integer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseAppResponse<Integer> leftTime) {
                        float totaltime = leftTime.data + 7200;
                        ServiceVpn.setLeftTime(totaltime);
                        addVpnTimeAnim((int) leftTimeOri);
                    }
                });
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Shows the ad the moment it finishes loading, so it can appear once on screen
                // start without any user action.
                mInterstitialFacebookAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        mInterstitialFacebookAd.loadAd();

        // Every view field is looked up here; initializeListeners, initializeData and loadVpnData
        // all use these fields and would throw if they ran first.
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawerlayout);
        navigationView = findViewById(R.id.navigationview);
        toggleButton = findViewById(R.id.toggle_button_connect);
        connect_btn_main_bg = findViewById(R.id.connect_btn_main_bg);
        vpnCircleLoadingView = findViewById(R.id.connect_btn_main);
        waveVpnCircleView = findViewById(R.id.connect_heartbeat);
        arcProgress = findViewById(R.id.arc_progress);
        tvservercountryaddress = findViewById(R.id.tv_item_text_address);
        tvinvite = findViewById(R.id.text_invite);
        tvdisplaytime = findViewById(R.id.tv_display_time);
        textVpnProgress = findViewById(R.id.text_progress);
        ivservercountryflag = findViewById(R.id.iv_item_image_country);
        linearlayoutconnectserveraddress = findViewById(R.id.linearlayout_connected_server);
        linearlayoutwatchads = findViewById(R.id.linearlayout_watch_ads);
        linearlayoutconnectserver = findViewById(R.id.linearlayout_connect_server);
        linearlayoutdrawershareapp = findViewById(R.id.linearlayout_drawer_shareapp);
        linearlayoutdrawerlike = findViewById(R.id.linearlayout_drawer_like);
        linearlayoutdrawerupdate = findViewById(R.id.linearlayout_drawer_update);
        linearlayoutdrawermoreapp = findViewById(R.id.linearlayout_drawer_moreapp);
        bubbleSpreadVpnView = findViewById(R.id.connect_bubble_main);
    }

    @Override
    protected void initializeListeners() {
        // Needs mRewardedVideoAd, which initializeViews creates.
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded), new AdRequest.Builder().build());
        // Adds this screen to ServiceVpn's static listener list; onDestroy removes it again.
        ServiceVpn.addOnStatusChangedListener(this);
        ArcVpnProgress.setListener(this);
        toggleButton.setOnClickListener(this);
        linearlayoutconnectserveraddress.setOnClickListener(this);
        linearlayoutwatchads.setOnClickListener(this);
        linearlayoutconnectserver.setOnClickListener(this);
        linearlayoutdrawershareapp.setOnClickListener(this);
        linearlayoutdrawerlike.setOnClickListener(this);
        linearlayoutdrawerupdate.setOnClickListener(this);
        linearlayoutdrawermoreapp.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
        // Attaches the listeners to whichever shared interstitial instances already exist; each is
        // null-checked because initInterstitialAd only creates them when the network is reachable.
        setInterstitialListenerAd();
    }

    @Override
    protected void loadVpnData() {
        // Refreshes the screen from ServiceVpn's static state: warns if there is no network, shows
        // the stored left time on both time views and redraws the button.
        if (!NetUtils.isNetworkReachable(MainActivity.this)) {
            NetUtils.isNetworkWrong(MainActivity.this);
        }
        arcProgress.setTipsText(TimeUtils.getLeftTime((long) ServiceVpn.getLeftTime()));
        tvdisplaytime.setText(TimeUtils.getLeftTime((long) ServiceVpn.getLeftTime()));
        setConnectStatusWithoutSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate must have set toolbar and drawerLayout by the time it returns,
        // because both are used right below.
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionbar.setDisplayHomeAsUpEnabled(true);

        // The overridden drawer callbacks only call super; the toggle is what lets the toolbar
        // home button open and close the drawer through onOptionsItemSelected.
        actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, R.string.open, R.string.close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        actionBarDrawerToggle.syncState();
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    @Override
    protected void initializeData() {
        // Restores the left time saved under "lefttime", with 3600.0F when nothing is stored yet;
        // the cast expects the preference to hold a Float.
        ServiceVpn.leftTime = (Float) SPUtil.getPreferences().get(this, "lefttime", 3600.0F);
        // With a network, ads are set up and server data is loaded; getServerVpnUrl is what
        // eventually sets ServiceVpn.isInited.
        if (NetUtils.isNetworkReachable(this)) {
            initInterstitialAd();
            initializeAnalytics();
            loadInterstitialAds();
            NetUtils.isNetworkConnected(MainActivity.this);
            getServerVpnUrl();
        } else {
            // Without a network the service flags are forced off and the button is drawn in its
            // stopped state.
            NetUtils.isNetworkWrong(MainActivity.this);
            toggleButton.setChecked(false);
            ServiceVpn.setIsRunning(false);
            ServiceVpn.setIsConnect(false);
            setConnectStatusWithoutSuccess();
        }
    }

    /**
     * Prefers the server record passed by the launching activity and saves it as JSON; if that
     * record is missing or unusable, it falls back to the saved JSON.
     */
    private void getServerVpnUrl() {
        Gson gson = new Gson();
        if (getIntent() != null && getIntent().getSerializableExtra("welTomain") != null) {
            serverUrl = (ServerUrlModel) getIntent().getSerializableExtra("welTomain");
            // The intent record is used only if its URL is non-empty and its left time is zero or
            // more; otherwise the saved copy is tried.
            if (!TextUtils.isEmpty(serverUrl.getSsUrl()) && serverUrl.getLeft_time() >= 0) {
                initializeServerUrl(serverUrl);
                SPUtil.getPreferences().put(this, "default_ssurl", gson.toJson(serverUrl));
                return;
            }
        }
        // If nothing was saved or parsing or initialization throws, the Throwable is swallowed,
        // the server stays uninitialized and isVpnInit later sends the user to SplashActivity.
        try {
            serverUrl = gson.fromJson((String) SPUtil.getPreferences().get(this, "default_ssurl", ""),
                    ServerUrlModel.class);
            // The saved record's left time is replaced by the locally stored "lefttime", so time
            // spent since it was saved is not restored from the older value.
            serverUrl.setLeft_time(((Float) SPUtil.getPreferences().get(this, "lefttime", 3600.0F)).intValue());
            initializeServerUrl(serverUrl);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies a server record into ServiceVpn and the screen, and marks the server as initialized
     * at the very end.
     */
    private void initializeServerUrl(ServerUrlModel data) {
        String ssUrl = "";
        String address = "America";
        int lefttime = -1;
        int isFirst = 0;
        // Fields are read in order inside one try; if a getter throws, the values read before it
        // are kept and the rest keep the defaults above (empty URL, "America", -1, 0).
        try {
            // The stored URL goes through EnyUtils.xorPass with the device UUID before ServiceVpn
            // uses it.
            ssUrl = EnyUtils.xorPass(DeviceCuidUtil.getDeviceUuid(MainActivity.this), data.getSsUrl());
            lefttime = data.getLeft_time();
            address = data.getAddress_name();
            isFirst = data.getIs_new_user();
            data.getEnjoy_unread_times();
        } catch (Exception ignored) {

        }
        ServiceVpn.ProxyUrl = ssUrl;
        // A negative left time, including the -1 default when reading failed, leaves the service's
        // current time unchanged.
        if (lefttime >= 0) {
            ServiceVpn.setLeftTime(lefttime);
        }
        if (tvservercountryaddress != null) {
            tvservercountryaddress.setText(address);
        }
        // An is_new_user value of 1 opens the first-use popup; any other value skips it.
        if (isFirst == 1) {
            new FirstVpnPopup(this).showPopupWindow();
        }
        SPUtil.getPreferences().put(this, "default_serverid", data.getServer_id());
        // Redraws the time from the service's value, which may have just been updated above.
        onTimeChange(ServiceVpn.leftTime);

        // Set last, so isVpnInit lets the toggle start the VPN only after ProxyUrl and the time
        // have been filled in.
        ServiceVpn.isInited = true;
    }


    /**
     * Passes false, so a connected service draws the arc with stop_success.
     */
    private void setConnectStatusOnSuccess() {
        setVpnConnectStatus(false);
    }

    /**
     * Passes true, so a connected service draws the arc with stop_success_no_connecting.
     */
    private void setConnectStatusWithoutSuccess() {
        setVpnConnectStatus(true);
    }

    /**
     * Redraws the button from ServiceVpn's static flags, not from the toggle: not running shows
     * the idle look, running but not connected shows the spinner, running and connected shows the
     * wave and success background.
     */
    private void setVpnConnectStatus(boolean isHasConnected) {
        Boolean status = ServiceVpn.IsRunning;
        // The toggle's checked state is overwritten with IsRunning, so any click that did not
        // change the service is undone here.
        toggleButton.setChecked(status);
        if (status) {
            arcProgress.start();
            if (ServiceVpn.isConnected) {
                if (isHasConnected) {
                    arcProgress.stop_success_no_connecting();
                } else {
                    arcProgress.stop_success();
                }
                connect_btn_main_bg.setVisibility(View.VISIBLE);
                vpnCircleLoadingView.setVisibility(View.INVISIBLE);
                vpnCircleLoadingView.stop();
                waveVpnCircleView.start();
                toggleButton.setBackground(getResources().getDrawable(R.drawable.connect_status_success));
            } else {
                connect_btn_main_bg.setVisibility(View.INVISIBLE);
                vpnCircleLoadingView.setVisibility(View.VISIBLE);
                vpnCircleLoadingView.start();
            }
        } else {
            toggleButton.setBackground(getResources().getDrawable(R.drawable.connect_status));
            connect_btn_main_bg.setVisibility(View.VISIBLE);
            vpnCircleLoadingView.setVisibility(View.INVISIBLE);
            waveVpnCircleView.stop();
            arcProgress.stop_error();
        }
    }

    /**
     * Both branches call the same redraw, so whatever status the service reports, the button, arc
     * and animations are rebuilt from ServiceVpn's current flags; the status string is not read.
     */
    @Override
    public void onStatusChanged(String status) {

        if (ServiceVpn.isConnected) {
            setConnectStatusOnSuccess();
        } else {
            setConnectStatusOnSuccess();
        }
    }

    /**
     * Service log lines are appended to the connection log file.
     */
    @Override
    public void onLogReceived(String logString) {
        FileUtil.writeLogConnectContent(logString);
    }

    @Override
    public void onToast(String logString) {
        ToastUtil.showLong(logString);
    }

    /**
     * Used by addVpnTimeAnim for each frame; it skips the isTimeChange check that onTimeChange
     * applies.
     */
    public void onTimeChangeAnim(float time) {
        timeChange(time);
    }


    /**
     * While arcProgress.isTimeChange is true a count-up animation is running, so time updates from
     * the service are ignored until the animation ends and calls this with the final value.
     */
    @Override
    public void onTimeChange(float time) {
        if (arcProgress.isTimeChange == false) {
            timeChange(time);
        }
    }

    /**
     * Writes the remaining time to the arc and the text view, opening the run-out popup when none
     * is left.
     */
    public void timeChange(float time) {
        // Zero or negative time opens RunOutVpnPopUp and shows 0 rather than a negative value.
        if (time <= 0) {
            final RunOutVpnPopUp popUp = new RunOutVpnPopUp(this);
            popUp.showPopupWindow();
            popUp.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popUp.onDismiss();
                }
            });
            serverLeftTime = TimeUtils.getLeftTime(0.0F);
        } else {
            serverLeftTime = TimeUtils.getLeftTime((long) time);
        }
        arcProgress.setTipsText(serverLeftTime);
        tvdisplaytime.setText(serverLeftTime);
    }

    /**
     * Reports time through Http and, if a server change stopped a connected VPN, starts the
     * service again with the new ProxyUrl.
     */
    @Override
    public void onDisconnect() {
        Http.reduceVpnTimeVoid(this);
        if (isVpnRestart == true) {
            startVPNService();
            // Cleared after the restart so the next ordinary disconnect does not restart the
            // service.
            isVpnRestart = false;
        }
    }

    /**
     * 0 and 100 jump straight to the value; values in between go through setToProgress.
     */
    @Override
    public void onProgressChange(int progress) {
        if (textVpnProgress != null) {
            if (progress == 100 || progress == 0) {
                textVpnProgress.setToProgressDirect(progress);
            } else {
                textVpnProgress.setToProgress(progress);
            }
        }
    }

    @Override
    public void onNetworkSpeed(String msg) {
        if (textVpnProgress != null) {
            textVpnProgress.setMsg(msg);
        }
    }

    /**
     * Starts ServiceVpn as a started service and logs "starting..." to the connection log first.
     */
    private void startVPNService() {
        onLogReceived("starting...");
        Intent it = new Intent(this, ServiceVpn.class);
        startService(it);
    }

    /**
     * Handles two requests: the VPN consent screen (START_VPN_SERVICE_REQUEST_CODE) and the server
     * list (code 0).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == START_VPN_SERVICE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startVPNService();
            } else {
                arcProgress.stop_error();
                toggleButton.setChecked(false);
                onLogReceived("canceled.");
            }
        }
        // The server list returns extras "ssurl", "address_name" and "country"; an OK result is
        // expected to carry them, since the extras are read without a null check.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle server = intent.getExtras();
            // Transformed the same way as in initializeServerUrl before ServiceVpn uses it.
            String ssUrl = EnyUtils.xorPass(DeviceCuidUtil.getDeviceUuid(MainActivity.this), server.getString("ssurl", ""));
            String oldUrl = ServiceVpn.ProxyUrl;
            ServiceVpn.ProxyUrl = ssUrl;

            // Only a changed URL stops the VPN. If it was connected, isVpnRestart makes
            // onDisconnect start the service again with the new URL. If it was only connecting, it
            // stays stopped.
            if (!ServiceVpn.ProxyUrl.equals(oldUrl)) {
                if (ServiceVpn.isConnected) {
                    isVpnRestart = true;
                }
                ServiceVpn.setIsRunning(false);
                setConnectStatusOnSuccess();
            }

            // Address and flag are updated even when the URL is unchanged.
            tvservercountryaddress.setText(server.getString("address_name"));
            ivservercountryflag.setImageResource(CountryIcoUtil.getRes(server.getString("country")));
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns true once initializeServerUrl has completed; otherwise it opens SplashActivity and
     * finishes this screen, so the caller must not keep using it after false.
     */
    private boolean isVpnInit() {
        boolean result;
        if (ServiceVpn.isInited) {
            result = true;
        } else {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            result = false;
        }
        return result;
    }

    /**
     * Counts the displayed time from startTime up to ServiceVpn.leftTime in 33 steps, one every 30
     * ms. Example: start 100, new total 7400 gives step (7400-100)/33 = 221, so frames show 100,
     * 321 ... 7393 at count 33; count 34 shows 7614, meets the stop test and is replaced by the
     * real 7400.
     */
    private void addVpnTimeAnim(final int startTime) {
        final int changeTime = ((int)ServiceVpn.leftTime - startTime) / 33;
        // Blocks onTimeChange while the animation runs, so service ticks do not overwrite the
        // frames in between.
        arcProgress.isTimeChange = true;
        // Frames are delivered on the main thread, so each one can update views directly and they
        // are handled one after another.
        Observable.interval(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())//串行处理，不并发
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long count) {
                        // Integer step times the emission count; if the gap is under 33 the step
                        // is 0 and the display stays at startTime until count passes 33.
                        float showTime = changeTime * count + startTime;
                        onTimeChangeAnim(showTime);
                        // Stops at the 34th step or once the target is reached, whichever comes
                        // first; if startTime is already at or above the target, the first frame
                        // ends it.
                        if (count > 33 || showTime >= ServiceVpn.leftTime) {
                            unsubscribe();
                            arcProgress.isTimeChange = false;
                            onTimeChange(ServiceVpn.leftTime);
                        }
                    }
                });
    }

    /**
     * ArcVpnProgress reports success here, and an interstitial is shown if one is loaded.
     */
    @Override
    public void onSuccess() {
        showInterstitialAd();
    }

    /**
     * Listener for the first two shared Facebook interstitials; a dismissal is logged and another
     * load round is started.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            FileUtil.writeLogAdContent("onAdClosed:");
            loadInterstitialAds();
        }
    };
    /**
     * Listener for the third shared Facebook interstitial; when it finishes loading, the same time
     * grant as a rewarded video runs, animated from the time captured at that moment.
     */
    private InterstitialAdListener interstitialAdListener2 = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            final float leftTimeOri = ServiceVpn.leftTime;
            Http.checkInstall().subscribe(new ApiUnifySubscriber<BaseAppResponse<Integer>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(BaseAppResponse<Integer> leftTime) {
                    float totaltime = leftTime.data + 7200;
                    ServiceVpn.setLeftTime(totaltime);
                    addVpnTimeAnim((int) leftTimeOri);
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }
    };

    /**
     * Only the two AdMob instances get a new request here, and only when one is neither loaded nor
     * already loading, so a request in progress is never replaced.
     */
    private void loadInterstitialAds() {
        if (null != FacebookInterstitialAd.interstitialAd) {
            if (!FacebookInterstitialAd.interstitialAd.isAdLoaded()&&!FacebookInterstitialAd.interstitialAd.isAdLoaded()){
            }
        }
        if (null != FacebookInterstitialAd.interstitialAd1) {
            if (!FacebookInterstitialAd.interstitialAd1.isAdLoaded()&&!FacebookInterstitialAd.interstitialAd1.isAdLoaded()){
            }
        }
        if (null != FacebookInterstitialAd.interstitialAd2) {
            if (!FacebookInterstitialAd.interstitialAd2.isAdLoaded()&&!FacebookInterstitialAd.interstitialAd2.isAdLoaded()){
            }
        }
        if (null != AdmobInterstitialAd.mInterstitialAd) {
            if (!AdmobInterstitialAd.mInterstitialAd.isLoaded()&&!AdmobInterstitialAd.mInterstitialAd.isLoading()) {
                AdmobInterstitialAd.mInterstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        }
        if (null != AdmobInterstitialAd.mInterstitialAd1) {
            if (!AdmobInterstitialAd.mInterstitialAd1.isLoaded() && !AdmobInterstitialAd.mInterstitialAd1.isLoading()) {
                AdmobInterstitialAd.mInterstitialAd1.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        }
    }

    /**
     * Shows at most one interstitial, taking the first loaded one in a fixed order: three Facebook
     * instances, then two AdMob ones; if none is loaded nothing is shown.
     */
    private void showInterstitialAd() {
        if (null != FacebookInterstitialAd.interstitialAd && FacebookInterstitialAd.interstitialAd.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd.show();
        } else if (null != FacebookInterstitialAd.interstitialAd1 && FacebookInterstitialAd.interstitialAd1.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd1.show();
        } else if (null != FacebookInterstitialAd.interstitialAd2 && FacebookInterstitialAd.interstitialAd2.isAdLoaded()) {
            FacebookInterstitialAd.interstitialAd2.show();
        } else if (null != AdmobInterstitialAd.mInterstitialAd && AdmobInterstitialAd.mInterstitialAd.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd.show();
        } else if (null != AdmobInterstitialAd.mInterstitialAd1 && AdmobInterstitialAd.mInterstitialAd1.isLoaded()) {
            AdmobInterstitialAd.mInterstitialAd1.show();
        }
        // A reload is requested after every attempt, whether or not an ad was shown.
        loadInterstitialAds();
    }

    /**
     * Fills the shared static ad slots in FacebookInterstitialAd and AdmobInterstitialAd; all
     * three Facebook instances use the same placement string.
     */
    private void initInterstitialAd() {
        FacebookInterstitialAd.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebookinterstialad_placement1));
        FacebookInterstitialAd.FBInterstitialAd(this);
        FacebookInterstitialAd.interstitialAd1 = new InterstitialAd(this, getResources().getString(R.string.facebookinterstialad_placement1));
        FacebookInterstitialAd.FBInterstitialAd1(this);
        FacebookInterstitialAd.interstitialAd2 = new InterstitialAd(this, getResources().getString(R.string.facebookinterstialad_placement1));
        FacebookInterstitialAd.FBInterstitialAd2(this);
        // MobileAds is initialized before the AdMob interstitials are set up in the two calls
        // below.
        MobileAds.initialize(this, getResources().getString(R.string.admob_appid));
        AdmobInterstitialAd.admobInterstitialAds(this);
        AdmobInterstitialAd.admobInterstitialAds1(this);
    }

    //监听事件
    private AdListener adListener = new AdListener() {
        // Listener for the two AdMob interstitials: each event is written to the ad log, and
        // closing an ad starts the next load round.
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            FileUtil.writeLogAdContent("onAdClosed:");
            loadInterstitialAds();
        }

        @Override
        public void onAdLeftApplication() {
            FileUtil.writeLogAdContent("onAdLeftApplication:");
        }

        @Override
        public void onAdOpened() {
            FileUtil.writeLogAdContent("onAdOpened:");
        }

        @Override
        public void onAdLoaded() {
            FileUtil.writeLogAdContent("onAdLoaded:");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            FileUtil.writeLogAdContent("onAdFailedToLoad: " + errorCode);
        }
    };

    /**
     * The third Facebook instance gets interstitialAdListener2; the other Facebook ones and both
     * AdMob ones share the first listener of their kind.
     */
    private void setInterstitialListenerAd() {
        if (null != FacebookInterstitialAd.interstitialAd) {
            FacebookInterstitialAd.interstitialAd.setAdListener(interstitialAdListener);
        }
        if (null != FacebookInterstitialAd.interstitialAd1) {
            FacebookInterstitialAd.interstitialAd1.setAdListener(interstitialAdListener);
        }
        if (null != FacebookInterstitialAd.interstitialAd2) {
            FacebookInterstitialAd.interstitialAd2.setAdListener(interstitialAdListener2);
        }
        if (null != AdmobInterstitialAd.mInterstitialAd) {
            AdmobInterstitialAd.mInterstitialAd.setAdListener(adListener);
        }
        if (null != AdmobInterstitialAd.mInterstitialAd1) {
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(adListener);
        }
    }

    /**
     * Clears the listeners on the shared static ad instances so their callbacks no longer reach
     * this activity after it is destroyed.
     */
    private void destroyInterstitialAd() {
        if (null != FacebookInterstitialAd.interstitialAd) {
            FacebookInterstitialAd.interstitialAd.setAdListener(null);
        }
        if (null != FacebookInterstitialAd.interstitialAd1) {
            FacebookInterstitialAd.interstitialAd1.setAdListener(null);
        }
        if (null != FacebookInterstitialAd.interstitialAd2) {
            FacebookInterstitialAd.interstitialAd2.setAdListener(null);
        }
        if (null != AdmobInterstitialAd.mInterstitialAd) {
            AdmobInterstitialAd.mInterstitialAd.setAdListener(null);
        }
        if (null != AdmobInterstitialAd.mInterstitialAd1) {
            AdmobInterstitialAd.mInterstitialAd1.setAdListener(null);
        }
    }

    /**
     * True if any of the five instances reports loaded; unlike the helpers above it does not
     * null-check, so all five must exist before it is called.
     */
    private boolean isInterstitialAdLoaded() {
        return FacebookInterstitialAd.interstitialAd.isAdLoaded() || FacebookInterstitialAd.interstitialAd1.isAdLoaded() || FacebookInterstitialAd.interstitialAd2.isAdLoaded() || AdmobInterstitialAd.mInterstitialAd.isLoaded() || AdmobInterstitialAd.mInterstitialAd1.isLoaded();
    }

    private void initializeAnalytics() {
    }

    /**
     * Back closes an open drawer first; with the arc at angle 0 it finishes normally, and with any
     * positive angle the task moves to the background so the activity is kept.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (arcProgress != null) {
                if (arcProgress.getAngle() <= 0) {
                    super.onBackPressed();
                } else {
                    moveTaskToBack(true);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Lets the drawer toggle handle the toolbar home button before the default menu handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer menu entries: share, rate, store page and more apps; every path closes the drawer and
     * returns true to mark the item handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_share) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String sAux = "\nLet me recommend you this application\n\n";
                // The shared text links to this app's Play Store page, built from the package name
                // at runtime.
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
                drawerLayout.closeDrawers();
            } catch (Exception e) {
                e.toString();
            }
        } else if (id == R.id.nav_rateus) {
            RatingGuideToast.fiveStarsGuideClick(MainActivity.this, "");
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_update) {
            PackageUtils.goToGoogleStore(MainActivity.this);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_more) {
            Intent intent = new Intent(MainActivity.this, MyMoreAppsActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawers();
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * ToggleButton has already flipped its checked state when this runs, so isChecked is the state
     * the user asked for.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_button_connect:
                // With no network the service flags are forced off and the button is redrawn as
                // stopped.
                if (!NetUtils.isNetworkReachable(MainActivity.this)) {//无网络！
                    NetUtils.isNetworkWrong(MainActivity.this);
                    toggleButton.setChecked(false);
                    ServiceVpn.setIsRunning(false);
                    ServiceVpn.setIsConnect(false);
                    setConnectStatusWithoutSuccess();
                } else {
                    if (isVpnInit()) {//服务器信息是否初始化
                        // With no time left the toggle cannot start anything: onTimeChange shows
                        // the run-out popup, unless a count-up is running, and the toggle is
                        // unchecked.
                        if (ServiceVpn.leftTime > 0) {
                            boolean isChecked = toggleButton.isChecked();
                            // Acts only when the requested state differs from the service's; a
                            // click that matches IsRunning just falls through to the redraw below.
                            if (ServiceVpn.IsRunning != isChecked) {
                                if (isChecked) {
                                    // A null intent means no consent screen is needed and the
                                    // service starts now; otherwise the consent screen opens and
                                    // the answer arrives in onActivityResult.
                                    Intent intent = ServiceVpn.prepare(this);
                                    if (intent == null) {//已获得VPN授权，启动服务
                                        startVPNService();
                                        showInterstitialAd();
                                    } else {//请求VPN授权
                                        startActivityForResult(intent, START_VPN_SERVICE_REQUEST_CODE);
                                        showInterstitialAd();
                                    }
                                } else {
                                    ServiceVpn.setIsRunning(false);
                                    showInterstitialAd();
                                }
                            }
                        } else {
                            onTimeChange(ServiceVpn.leftTime);
                            toggleButton.setChecked(false);
                        }
                        // Redraws from ServiceVpn's flags, so the toggle ends up showing IsRunning
                        // as it is at this moment.
                        setConnectStatusOnSuccess();
                    } else {//服务器信息正在初始化
                        setConnectStatusWithoutSuccess();
                    }
                }
                break;
            // Opens the server list; the choice returns through onActivityResult with request code
            // 0.
            case R.id.linearlayout_connected_server:
                startActivityForResult(new Intent(this, CountryServerListActivity.class), 0);
                showInterstitialAd();
                break;
            // Offers the rewarded video first and the standalone Facebook interstitial as a
            // fallback; if neither is loaded the click does nothing.
            case R.id.linearlayout_watch_ads:
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else if (null != mInterstitialFacebookAd && mInterstitialFacebookAd.isAdLoaded()) {
                    mInterstitialFacebookAd.show();
                }
                break;
            case R.id.linearlayout_connect_server:
                startActivityForResult(new Intent(this, CountryServerListActivity.class), 0);
                showInterstitialAd();
                break;
            // Same share text and chooser as the drawer menu's share entry.
            case R.id.linearlayout_drawer_shareapp:
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                    drawerLayout.closeDrawers();
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case R.id.linearlayout_drawer_like:
                RatingGuideToast.fiveStarsGuideClick(MainActivity.this, "");
                drawerLayout.closeDrawers();
                break;
            case R.id.linearlayout_drawer_update:
                PackageUtils.goToGoogleStore(MainActivity.this);
                drawerLayout.closeDrawers();
                break;
            case R.id.linearlayout_drawer_moreapp:
                Intent intent1 = new Intent(MainActivity.this, MyMoreAppsActivity.class);
                startActivity(intent1);
                drawerLayout.closeDrawers();
                break;
        }
    }

    interface baseCallBack {
        void doSomething();
    }
}
