/*
 * Wraps several ad networks (AdMob, Facebook Audience Network, Unity Ads, StartApp, AppLovin)
 * behind one object bound to an Activity, and adds two self-built promotion dialogs. The
 * constructor schedules loadConfig, which asks AdIn for its data and, on success, creates the
 * network clients in initAd and fills them in loadAd; it also schedules the opening promotion
 * card. showPopup and showVideo choose a preferred network in round-robin order from call
 * counters, fall back through the others, and end in the full-screen promo or a popup, then refill
 * through loadAd. All UI and ad work is posted to one Handler made in the constructor, and
 * onDestroySDK clears it so later posts are dropped.
 */
package com.core.libsdk12;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

import java.io.File;

public class CORESDK {
    /**
     * When DEBUG is true the constructor skips the delayed loadConfig call, so no network client
     * is ever created or loaded.
     */
    private static final boolean DEBUG = false;
    private static final boolean LOGGER = false;
    /**
     * Round-robin sizes: showPopup cycles its preferred network over 2 slots (Facebook, AdMob),
     * and showVideo over 3 slots (Unity, AdMob rewarded, Facebook rewarded).
     */
    private static final int MAINSHOWPOPUP = 2;
    private static final int MAINSHOWVIDEO = 3;
    /**
     * Minimum age before the opening promotion: 4 * 3600000 = 14,400,000 ms, well inside int
     * range, compared with the gap since AdIn's live time.
     */
    private static final int HOURLIVE = 4;//4h
    private Activity activity;
    private InterstitialAd interstitialAdFB;
    private RewardedVideoAd rewardedVideoAdFB;
    private com.google.android.gms.ads.InterstitialAd interstitialAdGG;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAdGG;
    private StartAppAd startAppAd;
    /**
     * Call counters for showPopup and showVideo. Each is read modulo its slot count when the call
     * is made and then incremented, so successive calls rotate the preferred network.
     */
    private int indexShowPopupCurrent = 0;
    private int indexShowVideoCurrent = 0;
    /**
     * Both dialogs are built on first use and kept for reuse; dgPromote is the small promote/exit
     * card and dgFull the full-screen promo image.
     */
    private Dialog dgPromote, dgFull;
    /**
     * Bound to the Looper of the thread that runs the constructor, which must have one (the UI
     * thread for an Activity). Every runUniThead post goes here, and the field is null after
     * onDestroySDK.
     */
    private Handler handler;
    private HolderAD holderADPromote;
    private HolderAD holderADPromoteFull;
    /**
     * Interstitial ad handed over by appLovinAdLoadListener; showPopup clears it after rendering
     * so that loadAd requests a fresh one.
     */
    private AppLovinAd appLovinAd;

    public CORESDK(Activity activity) {
        this.activity = activity;
        handler = new Handler();
        if (!DEBUG) {
            // Config loading is delayed 3 s, but the promote check below fires at 2 s, so it runs
            // before loadConfig and uses whatever AdIn returns at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            }, 3000);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The card opens only when more than 4 hours have passed since AdIn's live time
                // and a network is available; see isCanShowPromtoe.
                if (isCanShowPromtoe()) {
                    showPromote();
                }
            }
        }, 2000);
    }

    /**
     * Prefetches the promo image into Universal Image Loader's disk cache. If no cached file
     * exists for the URL, loadImage with a null listener downloads it so a later showPromoteFull
     * finds it. Any failure, including an AdIn lookup error, is only printed.
     */
    private void cacheAdFull() {
        try {
            final AdIn.APP app = AdIn.getInstansce(activity).getAppPromte();
            if (app != null && !TextUtils.isEmpty(app.promote)) {
                File file = DiskCacheUtils.findInCache(app.promote, ImageLoader.getInstance().getDiskCache());
                if (file == null || !file.exists()) {
                    ImageLoader.getInstance().loadImage(app.promote, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by the screen's horizontal dpi (xdpi) divided by the 160 baseline; for example, xdpi
     * 320 turns 5 dp into 320 / 160 * 5 = 10 px. On an exception the dp value is returned
     * unchanged.
     */
    private int dpToPx(Context context, int dp) {
        try {
            Resources r = context.getResources();
            return Math.round(r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dp;
    }

    /**
     * Returns the AppLovin SDK for the key held by AdIn, or null when the key is empty or reading
     * it throws. initAd checks the key first and loadAd checks for an AppLovin client before
     * dereferencing the result.
     */
    private AppLovinSdk getApplovinSdk() {
        try {
            AdIn.AdNet adNet = AdIn.getInstansce(activity).getAdNet();
            String SDK_KEY = adNet.getIdApplovin();
            if (!TextUtils.isEmpty(SDK_KEY)) {
                return AppLovinSdk.getInstance(SDK_KEY, AppLovinSdkUtils.retrieveUserSettings(activity), activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hides rather than dismisses, so dgFull keeps its views for the next showPromoteFull; its
     * overridden hide() then saves the promote state and re-caches the image.
     */
    private void hideAdFull() {
        runUniThead(new Runnable() {
            @Override
            public void run() {
                if (dgFull != null) {
                    dgFull.hide();
                }
            }
        });
    }

    /**
     * Dismisses the promote card on the handler thread; showPromote calls this when building or
     * filling the card throws.
     */
    private void hidePromote() {
        runUniThead(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dgPromote != null) {
                        dgPromote.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates each network's client from AdIn's keys, each in its own try so that a missing key or
     * SDK error skips only that network. The null checks keep existing clients on repeated calls,
     * while the SDK init calls (MobileAds, UnityAds, StartAppSDK, AppLovin) run every time their
     * key is present. Nothing is loaded here; loadAd does that.
     */
    private void initAd() {
        try {
            AdIn.AdNet adNet = AdIn.getInstansce(activity).getAdNet();
            try {
                final String key = adNet.getIdAdmob();
                if (!TextUtils.isEmpty(key)) {
                    MobileAds.initialize(activity, key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final String key = adNet.getIdPopupFB();
                if (interstitialAdFB == null && !TextUtils.isEmpty(key)) {
                    this.interstitialAdFB = new InterstitialAd(activity, key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final String key = adNet.getIdVideoFB();
                if (rewardedVideoAdFB == null && !TextUtils.isEmpty(key)) {
                    this.rewardedVideoAdFB = new RewardedVideoAd(activity, key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final String key = adNet.getIdPopupAdmob();
                if (interstitialAdGG == null && !TextUtils.isEmpty(key)) {
                    this.interstitialAdGG = new com.google.android.gms.ads.InterstitialAd(activity);
                    interstitialAdGG.setAdUnitId(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final String key = adNet.getIdVideoAdmob();
                // The AdMob rewarded client is a shared instance with no unit id attached; loadAd
                // passes getIdVideoAdmob on each load.
                if (rewardedVideoAdGG == null) {
                    if (!TextUtils.isEmpty(key)) {
                        rewardedVideoAdGG = MobileAds.getRewardedVideoAdInstance(activity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                final String key = adNet.getIdUnity();
                if (!TextUtils.isEmpty(key)) {
                    // Unity gets only an initialize call with a null listener; loadAd and
                    // showVideo poll readiness through UnityAds.isReady.
                    UnityAds.initialize(activity, key, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final String key = adNet.getIdStartApp();
                if (!TextUtils.isEmpty(key)) {
                    StartAppSDK.init(activity, key);
                    if (startAppAd == null) {
                        startAppAd = new StartAppAd(activity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final String SDK_KEY = adNet.getIdApplovin();
                if (!TextUtils.isEmpty(SDK_KEY)) {
                    // The SDK is fetched again for each use, and both AppLovin clients are created
                    // from it only when the key is non-empty.
                    getApplovinSdk().initializeSdk();
                    if (appLovinInterstitialAdDialog == null) {
                        appLovinInterstitialAdDialog =
                                AppLovinInterstitialAd.create(getApplovinSdk(), activity);
                    }
                    if (appLovinIncentivizedInterstitial == null) {
                        appLovinIncentivizedInterstitial =
                                AppLovinIncentivizedInterstitial.create(getApplovinSdk());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when now minus AdIn's live time exceeds 14,400,000 ms and isOnline holds. For example,
     * a live time 5 hours ago gives 18,000,000 ms and passes, while 3 hours ago gives 10,800,000
     * ms and fails.
     */
    private boolean isCanShowPromtoe() {
        AdIn adIn = AdIn.getInstansce(activity);
        long time = adIn.getTimeLiveApp();
        long now = System.currentTimeMillis();
        return now - time > HOURLIVE * 3600000 && isOnline();
    }

    /**
     * Posted to the handler, this asks every network whose client exists and is not already loaded
     * to fetch one ad, then prefetches the promo image. Clients that initAd never created are null
     * and skipped. showPopup and showVideo call this after each attempt so that spent ads are
     * replaced.
     */
    private void loadAd() {
        runUniThead(new Runnable() {
            @Override
            public void run() {
                try {
                    AdIn.AdNet adNet = AdIn.getInstansce(activity).getAdNet();
                    try {
                        // Unity has no client object here, so an unready state triggers another
                        // initialize with the current key.
                        if (!UnityAds.isReady()) {
                            UnityAds.initialize(activity, adNet.getIdUnity(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (interstitialAdGG != null) {
                            if (!interstitialAdGG.isLoaded()) {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                interstitialAdGG.loadAd(adRequest);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (rewardedVideoAdGG != null) {
                            if (!rewardedVideoAdGG.isLoaded()) {
                                rewardedVideoAdGG
                                        .loadAd(adNet.getIdVideoAdmob(), new AdRequest.Builder().build());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (rewardedVideoAdFB != null) {
                            if (!rewardedVideoAdFB.isAdLoaded()) {
                                rewardedVideoAdFB.loadAd();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (interstitialAdFB != null) {
                            if (!interstitialAdFB.isAdLoaded()) {
                                interstitialAdFB.loadAd();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (startAppAd != null) {
                            if (!startAppAd.isReady()) {
                                startAppAd.loadAd();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The loaded ad is stored by appLovinAdLoadListener, and showPopup renders
                        // that stored ad, so one is loaded while none is stored.
                        if (appLovinInterstitialAdDialog != null) {
                            if (!appLovinInterstitialAdDialog.isAdReadyToDisplay() || appLovinAd == null) {
                                getApplovinSdk().getAdService()
                                        .loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinAdLoadListener);
                            }
                        }

                        if (appLovinIncentivizedInterstitial != null) {
                            // The rewarded AppLovin ad is preloaded into the client itself with an
                            // empty listener; showVideo checks isAdReadyToDisplay rather than a
                            // stored ad.
                            if (!appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                                appLovinIncentivizedInterstitial
                                        .preload(new AppLovinAdLoadListener() {
                                            @Override
                                            public void adReceived(AppLovinAd appLovinAd) {

                                            }

                                            @Override
                                            public void failedToReceiveAd(int errorCode) {

                                            }
                                        });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs last, and each network's exception above is caught inside its own
                    // block, so the promo image is still cached after a network fails.
                    cacheAdFull();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks AdIn to load its data. Only on success are the networks created and then loaded, on the
     * handler thread. On error nothing here retries, the client fields stay null, and showPopup
     * and showVideo find no network ready.
     */
    private void loadConfig() {
        AdIn.getInstansce(activity).initData(new AdIn.OnListenerAdIn() {
            @Override
            public void onSuccess() {
                runUniThead(new Runnable() {
                    @Override
                    public void run() {
                        // initAd must come first, because loadAd only loads clients that initAd
                        // has created.
                        initAd();
                        loadAd();
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Every UI and ad call goes through this post instead of running inline, so work lands on the
     * handler's thread in posting order. Once handler is null after onDestroySDK, the runnable is
     * dropped without running.
     */
    private void runUniThead(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Posts showPromoteFull to the handler; showPopup uses this as its last fallback when no
     * network ad was shown.
     */
    private void showAdFull() {
        runUniThead(new Runnable() {
            @Override
            public void run() {
                showPromoteFull();
            }
        });

    }

    /**
     * Opening mode: the card shows a NO button instead of Exit.
     */
    private void showPromote() {
        showPromote(false);
    }

    /**
     * Builds the card on the first call and reuses it. Each call fills it from AdIn's current
     * promoted app and switches the header and buttons between opening mode and exit mode
     * (isExit). canShow is false when AdIn has no app after two lookups; the views then keep their
     * previous contents. Any exception dismisses the card.
     */
    private void showPromote(boolean isExit) {
        try {
            boolean canShow = true;
            AdIn.APP appPromte = AdIn.getInstansce(activity).getAppPromte();
            // A second lookup is made before giving up on the promoted app.
            if (appPromte == null) {
                appPromte = AdIn.getInstansce(activity).getAppPromte();
                if (appPromte == null) {
                    canShow = false;
                }
            }


            if (dgPromote == null) {
                dgPromote =
                        new Dialog(activity,
                                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                holderADPromote = new HolderAD();
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                // A translucent black overlay fills the screen, and the card's column is centred
                // on it.
                frameLayout.setBackgroundColor(Color.parseColor("#90000000"));
                FrameLayout rootFrameLayout = new FrameLayout(activity);
                rootFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                LinearLayout rootLinearLayout = new LinearLayout(activity);
                rootLinearLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
                frameLayout.addView(rootLinearLayout,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                LinearLayout linearLayout1 = new LinearLayout(activity);
                linearLayout1.setOrientation(LinearLayout.VERTICAL);
                linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));

                rootFrameLayout.addView(linearLayout1, new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL));
                //index 0

                TextView titleHeader = new TextView(activity);
                // One params object is shared by the header and the app title, each with weight 1
                // and 5 dp margins above and below.
                LinearLayout.LayoutParams layoutElement =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                layoutElement.setMargins(0, dpToPx(activity, 5), 0, dpToPx(activity, 5));
                titleHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleHeader.setLayoutParams(layoutElement);
                linearLayout1.addView(titleHeader);
                //index 1
                holderADPromote.titleHeader = titleHeader;
                ImageView imageView = new ImageView(activity);
                int size = dpToPx(activity, 120);
                imageView.setLayoutParams(
                        new LinearLayout.LayoutParams(size, size, 1));
                linearLayout1.addView(imageView);
                // The icon opens the store for the app held in the holder at click time, so it
                // follows whatever app the latest showPromote assigned; with no app, the null link
                // access is caught.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Utils.openStore(activity, holderADPromote.app.link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holderADPromote.icon = imageView;
                //index 2
                TextView title = new TextView(activity);
                title.setLayoutParams(layoutElement);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                linearLayout1.addView(title);
                holderADPromote.title = title;
                //end
                rootLinearLayout.addView(rootFrameLayout,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                //init Buttom
                //start
                LinearLayout btLinearLayout = new LinearLayout(activity);
                btLinearLayout.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                btLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                //Start Bt 1

                Button btRate = new Button(activity);
                btRate.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btRate.setText("Rate");
                btLinearLayout.addView(btRate);
                btRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rate opens the store page of the host app itself.
                        Utils.openStore(activity, activity.getPackageName());
                    }
                });
                holderADPromote.btRate = btRate;
                //end bt 1

                //Start Bt 2
                Button btExit = new Button(activity);
                btExit.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                btExit.setText("Exit");
                btLinearLayout.addView(btExit);
                btExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit ends the whole process with System.exit(0).
                        System.exit(0);
                        activity.finish();
                    }
                });
                holderADPromote.btExit = btExit;
                //end bt 2

                //Start Bt 3
                Button btDownload = new Button(activity);
                // Download and NO share these params. The visible buttons are all weighted 1 and
                // split the row width equally; with three visible, each takes a third.
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                btDownload.setLayoutParams(layoutParams);
                btDownload.setText("Download");
                btLinearLayout.addView(btDownload);
                btDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Utils.openStore(activity, holderADPromote.app.link);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holderADPromote.btDownload = btDownload;
                //end bt 3

                //Start Bt 4
                Button btNo = new Button(activity);
                btNo.setLayoutParams(layoutParams);
                btNo.setText("NO");
                btNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO hides rather than dismisses, leaving the card built for the next
                        // call.
                        dgPromote.hide();
                    }
                });
                btLinearLayout.addView(btNo);
                //end bt 4
                rootLinearLayout.addView(btLinearLayout);
                holderADPromote.btNo = btNo;
                //end
                dgPromote.setContentView(frameLayout);
            }

            if (canShow) {
                // The holder's app is set before the card is shown, and the icon and Download
                // click handlers read it from there.
                holderADPromote.app = appPromte;
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (!TextUtils.isEmpty(appPromte.title) && holderADPromote.title != null) {
                    holderADPromote.title.setText(appPromte.title);
                }
                if (!TextUtils.isEmpty(appPromte.icon) && holderADPromote.icon != null) {
                    imageLoader.displayImage(appPromte.icon, holderADPromote.icon);
                }
                if (!TextUtils.isEmpty(appPromte.promote) && holderADPromote.promte != null) {
                    imageLoader.displayImage(appPromte.promote, holderADPromote.promte);
                }
            }

            // Called on every showPromote, whether or not an app was found.
            AdIn.getInstansce(activity).autoSaveAppPromte();

            // Exit mode shows Rate, Exit and Download and hides NO; opening mode shows Rate,
            // Download and NO and hides Exit.
            if (isExit) {
                holderADPromote.titleHeader.setText("You Exit?");
                holderADPromote.btRate.setVisibility(View.VISIBLE);
                holderADPromote.btExit.setVisibility(View.VISIBLE);
                holderADPromote.btDownload.setVisibility(View.VISIBLE);
                holderADPromote.btNo.setVisibility(View.GONE);
            } else {
                holderADPromote.titleHeader.setText("Best Free Game For You");
                holderADPromote.btExit.setVisibility(View.GONE);
                holderADPromote.btDownload.setVisibility(View.VISIBLE);
                holderADPromote.btNo.setVisibility(View.VISIBLE);
                holderADPromote.btRate.setVisibility(View.VISIBLE);
            }
            // Without an app the opening card is hidden, but the exit card is still shown with its
            // header and buttons and whatever title and icon were last loaded.
            if (appPromte == null && !isExit) {
                dgPromote.hide();
            } else {
                dgPromote.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hidePromote();
        }
    }

    /**
     * Shows the full-screen promo only when its image is already in the disk cache. On a cache
     * miss it starts the download and returns without showing, so the first attempt shows nothing
     * and a later call can. The dialog and holder are built once; each call updates the holder's
     * app and reloads the image.
     */
    private void showPromoteFull() {
        try {
            AdIn.APP appPromte = AdIn.getInstansce(activity).getAppPromte();
            if (appPromte != null) {
                if (!TextUtils.isEmpty(appPromte.promote)) {
                    File file = DiskCacheUtils.findInCache(appPromte.promote, ImageLoader.getInstance().getDiskCache());
                    if (file == null || !file.exists()) {
                        ImageLoader.getInstance().loadImage(appPromte.promote, null);
                        return;
                    }
                }

                if (holderADPromoteFull == null) {
                    holderADPromoteFull = new HolderAD();
                }
                // Updated on every call so the click handler opens the current app even though the
                // dialog is reused.
                holderADPromoteFull.app = appPromte;
                if (dgFull == null) {
                    dgFull =
                            new Dialog(activity,
                                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
                                // Overriding hide() gives the close-button path, which calls hide,
                                // the same save and re-cache step that the dismiss listener runs
                                // for dismissals.
                                @Override
                                public void hide() {
                                    super.hide();
                                    // Posted, so it runs on the handler thread after the hide call
                                    // has returned.
                                    runUniThead(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                AdIn.getInstansce(activity).autoSaveAppPromte();
                                                cacheAdFull();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            };
                    dgFull.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            runUniThead(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AdIn.getInstansce(activity).autoSaveAppPromte();
                                        cacheAdFull();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    FrameLayout frameLayout = new FrameLayout(activity);
                    frameLayout.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                    frameLayout.setBackgroundColor(Color.parseColor("#90000000"));
                    ImageView imageView = new ImageView(activity);
                    imageView.setLayoutParams(
                            new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    frameLayout.addView(imageView);
                    // Tapping the image opens the store for the holder's current app.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Utils.openStore(activity, holderADPromoteFull.app.link);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The close button is added after the image, so it draws on top in the
                    // top-right corner. A failure to add it still leaves the promo showable.
                    try {
                        ImageButton imageButton = new ImageButton(activity);
                        imageButton.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
                        imageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideAdFull();
                            }
                        });
                        frameLayout.addView(imageButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holderADPromoteFull.promte = imageView;
                    dgFull.setContentView(frameLayout);
                }
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (!TextUtils.isEmpty(appPromte.promote) && holderADPromoteFull.promte != null) {
                    imageLoader.displayImage(appPromte.promote, holderADPromoteFull.promte);
                }
                dgFull.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the dialog is hidden if it exists, which also runs the overridden
            // hide's save and re-cache step.
            hideAdFull();
        }
    }

    /**
     * Created in initAd; showPopup renders appLovinAd through it.
     */
    private AppLovinInterstitialAdDialog appLovinInterstitialAdDialog;
    /**
     * This keeps the last received interstitial until showPopup passes it to showAndRender.
     */
    private AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // Overwrites any ad already stored, so only the most recent one is rendered.
            CORESDK.this.appLovinAd = appLovinAd;
        }

        // A failed load leaves appLovinAd as it was; the next loadAd asks again while it is null.
        @Override
        public void failedToReceiveAd(int errorCode) {

        }
    };
    /**
     * Rewarded AppLovin client, created in initAd, preloaded in loadAd and shown in showVideo.
     */
    private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial;
    private AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            try {
                if (appLovinIncentivizedInterstitial != null) {
                    // The rewarded ad is dismissed as soon as playback ends, whether or not it was
                    // fully watched.
                    appLovinIncentivizedInterstitial.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True only when an active network exists and is connected or connecting; no network or any
     * exception gives false. getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            } else return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both promo dialogs are dismissed and the handler's callbacks dropped, so nothing runs on the
     * destroyed activity. Of the ads, only the Facebook and AdMob rewarded objects are released.
     * They share one try block, so an exception stops the rest.
     */
    public void onDestroySDK() {
        try {
            if (dgPromote != null) {
                dgPromote.dismiss();
            }
            if (dgFull != null) {
                dgFull.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacksAndMessages(null);
        // With handler null, every later runUniThead call, including those from showPopup,
        // showVideo or dialog callbacks, does nothing.
        handler = null;
        try {
            if (interstitialAdFB != null) {
                interstitialAdFB.destroy();
            }
            if (rewardedVideoAdFB != null) {
                rewardedVideoAdFB.destroy();
            }
            if (rewardedVideoAdGG != null) {
                rewardedVideoAdGG.destroy();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Only the AdMob rewarded client receives pause; the other networks get no lifecycle call
     * here.
     */
    public void onPauseSDK() {
        try {
            if (rewardedVideoAdGG != null) {
                rewardedVideoAdGG.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the AdMob rewarded client receives resume, mirroring onPauseSDK.
     */
    public void onResumeSDK() {
        try {
            if (rewardedVideoAdGG != null) {
                rewardedVideoAdGG.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit card is shown first, then a video is attempted in its own posted runnable. If no
     * video is ready, showVideo falls back to showPopup, so an interstitial or the full promo can
     * open over the exit card.
     */
    public void showExit() {
        runUniThead(new Runnable() {
            @Override
            public void run() {
                showPromote(true);
                showVideo();
            }
        });
    }

    public void showPopup() {
        // switchshow is captured before posting and the counter is bumped right after, so quick
        // successive calls each keep their own slot: call 0 prefers Facebook, call 1 AdMob, call 2
        // Facebook again.
        final int switchshow = indexShowPopupCurrent % MAINSHOWPOPUP;
        runUniThead(new Runnable() {
            @Override
            public void run() {
                // isShowAd stops the chain at the first ad shown. After the preferred slot the
                // order is Facebook, AdMob, StartApp, AppLovin, then the full-screen promo.
                boolean isShowAd = false;
                try {//FB
                    // Preferred-slot pass: Facebook is shown here only on slot 0 and AdMob below
                    // only on slot 1.
                    if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
                        if (switchshow == 0) {
                            isShowAd = true;
                            interstitialAdFB.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {//GG
                    if (!isShowAd && interstitialAdGG != null) {
                        if (interstitialAdGG.isLoaded()) {
                            if (switchshow == 1) {
                                isShowAd = true;
                                interstitialAdGG.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {//FB
                    // Fallback pass, with the slot ignored: the first ready network in this order
                    // wins.
                    if (!isShowAd && interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
                        isShowAd = true;
                        interstitialAdFB.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {//GG
                    if (!isShowAd && interstitialAdGG != null) {
                        if (interstitialAdGG.isLoaded()) {
                            isShowAd = true;
                            interstitialAdGG.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {//StartApp
                    if (!isShowAd && startAppAd != null && startAppAd.isReady()) {
                        isShowAd = true;
                        startAppAd.showAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {//Applovin
                    // AppLovin needs both a stored ad and a ready dialog; the stored ad is cleared
                    // after rendering so that loadAd fetches a new one.
                    if (!isShowAd && appLovinInterstitialAdDialog != null && appLovinAd != null) {
                        if (appLovinInterstitialAdDialog.isAdReadyToDisplay()) {
                            isShowAd = true;
                            appLovinInterstitialAdDialog.showAndRender(appLovinAd);
                            appLovinAd = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No network had an ad, so the self-hosted promo image is tried; it shows only if
                // the image is already cached.
                if (!isShowAd) {
                    try {
                        showAdFull();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always runs afterwards to refill spent or missing ads, whether or not anything
                // was shown.
                loadAd();
            }
        });
        indexShowPopupCurrent++;
    }

    public void showVideo() {
        // Same scheme as showPopup over three slots: index 0 prefers Unity, 1 AdMob rewarded and 2
        // Facebook rewarded; the fourth call (index 3) prefers Unity again.
        final int switchshow = indexShowVideoCurrent % MAINSHOWVIDEO;
        runUniThead(new Runnable() {
            @Override
            public void run() {
                boolean isShowAd = false;
                try {
                    if (UnityAds.isReady()) {
                        if (switchshow == 0) {
                            isShowAd = true;
                            UnityAds.show(activity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!isShowAd && rewardedVideoAdGG != null
                            && rewardedVideoAdGG.isLoaded()) {
                        if (switchshow == 1) {
                            isShowAd = true;
                            rewardedVideoAdGG.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!isShowAd && rewardedVideoAdFB != null
                            && rewardedVideoAdFB.isAdLoaded()) {
                        if (switchshow == 2) {
                            isShowAd = true;
                            rewardedVideoAdFB.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fallback pass with the slot ignored: Unity, AdMob rewarded, Facebook rewarded,
                // then AppLovin rewarded.
                try {
                    if (!isShowAd) {
                        if (UnityAds.isReady()) {
                            isShowAd = true;
                            UnityAds.show(activity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!isShowAd && rewardedVideoAdGG != null
                            && rewardedVideoAdGG.isLoaded()) {
                        isShowAd = true;
                        rewardedVideoAdGG.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!isShowAd && rewardedVideoAdFB != null
                            && rewardedVideoAdFB.isAdLoaded()) {
                        isShowAd = true;
                        rewardedVideoAdFB.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!isShowAd && appLovinIncentivizedInterstitial != null) {
                        if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                            isShowAd = true;
                            // Shown with the playback listener, which dismisses it when the video
                            // ends; no reward or click listener is passed.
                            appLovinIncentivizedInterstitial.show(activity, null, appLovinAdVideoPlaybackListener, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If no video was shown it falls back to showPopup, which bumps the popup counter
                // and calls loadAd itself; otherwise loadAd is called here.
                if (!isShowAd) {
                    showPopup();
                } else {
                    loadAd();
                }
            }
        });
        indexShowVideoCurrent++;
    }

    /**
     * Holds the view references for one dialog plus the app it currently shows. dgPromote and
     * dgFull each have their own instance, and their click handlers read app at click time.
     */
    private static class HolderAD {
        public Button btExit;
        public Button btRate;
        public Button btNo;
        public Button btDownload;
        public TextView title;
        public AdIn.APP app;
        /**
         * Set only for the full-screen dialog's image.
         */
        public ImageView promte;
        public ImageView icon;
        public TextView titleHeader;
    }
}
