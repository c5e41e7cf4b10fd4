/*
 * Mediates ads from several networks and shows a house-promotion dialog for one Activity. The
 * constructor schedules a promotion check after 2 s and a config load after 3 s on a Handler. When
 * AdIn reports success, initAd creates an ad object for each network whose id is non-empty, and
 * loadAd requests ads for those not yet ready. showPopup and showVideo pick a preferred network by
 * rotating call counters, fall back to any ready one, then call loadAd to refill. All deferred
 * work goes through runUniThead, so nothing new runs once onDestroySDK has cleared the handler.
 */
package com.core.libsdk12;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.core.libsdk12.AdIn.APP;
import com.core.libsdk12.AdIn.AdNet;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

/**
 * Each network field stays null until initAd finds a non-empty id for that network, and every use
 * in this class checks for null first.
 */
public class SDK {
	private com.google.android.gms.ads.InterstitialAd interstitialAdGG;
	private InterstitialAd interstitialAdFB;
	private RewardedVideoAd rewardedVideoAdFB;
	private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAdGG;
	private AppLovinInterstitialAdDialog appLovinInterstitialAdDialog;
	private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial;

	/**
	 * Hours that must pass after AdIn's stored live time before the promotion may show: 4 * 60 *
	 * 60 * 1000 = 14,400,000 ms, which fits in an int.
	 */
	private static final int HOURLIVE = 4;

	/**
	 * Counts showPopup calls. Modulo MAINSHOWPOPUP it picks the preferred interstitial: even
	 * counts try Facebook first, odd counts try Admob first.
	 */
	private int indexShowPopupCurrent = 0;
	/**
	 * Counts showVideo calls. Modulo MAINSHOWVIDEO it picks the preferred video network: 0 is
	 * Unity, 1 is Admob, 2 is Facebook.
	 */
	private int indexShowVideoCurrent = 0;

	private static final int MAINSHOWPOPUP = 2;
	private static final int MAINSHOWVIDEO = 3;
	private Activity activity;
	/**
	 * Logging and stack traces run only when DEBUG and LOGGER are both true.
	 */
	private static final boolean DEBUG = true;
	private static final boolean LOGGER = true;

	/**
	 * Bound to the Looper of the thread that ran the constructor. onDestroySDK sets it to null,
	 * and runUniThead then drops any runnable it is given.
	 */
	private Handler handler;
	/**
	 * Built on the first showPromote call and reused after that. holderADPromote keeps references
	 * to its views so later calls can refill them.
	 */
	private Dialog dgPromote;
	private HolderAD holderADPromote;
	private Dialog dgFull;
	private StartAppAd startAppAd;
	/**
	 * Holds the last AppLovin interstitial delivered to appLovinAdLoadListener. showPopup needs it
	 * to render and sets it back to null after showing.
	 */
	private AppLovinAd appLovinAd;

	/**
	 * Keeps references to the promotion dialog's views so each showing can set texts, images and
	 * button visibility without rebuilding the layout. app is the record whose link the icon and
	 * Download button open.
	 */
	private static class HolderAD {
		public ImageView icon;
		public ImageView promte;
		public TextView title;
		public TextView titleHeader;
		public Button btRate;
		public Button btExit;
		public Button btDownload;
		public Button btNo;
		public APP app;
	}

	/**
	 * Scales by horizontal dpi over the 160 dpi baseline. For example, with xdpi 320, 5 dp gives
	 * round(5 * 2) = 10 px. If reading the metrics throws, it returns dp unchanged.
	 */
	private int dpToPx(Context context, int dp) {
		try {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			return Math
					.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	}

	/**
	 * Looks up the AppLovin SDK instance for the configured id on every call. It returns null when
	 * the id is empty or the lookup throws. In initAd and loadAd the result is used directly,
	 * inside try blocks that catch whatever follows.
	 */
	private AppLovinSdk getApplovinSdk() {
		try {
			AdNet adNet = AdIn.getInstansce(activity).getAdNet();
			String idAppLovin = adNet.getIdApplovin();
			if (DEBUG && LOGGER)
				Log.d("TEST_D", "idapplovin:" + idAppLovin);
			if (!TextUtils.isEmpty(idAppLovin)) {
				return AppLovinSdk.getInstance(idAppLovin,
						AppLovinSdkUtils.retrieveUserSettings(activity),
						activity);
			}
		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does nothing when the dialog was never built.
	 */
	private void hidePromote() {
		if (dgPromote != null) {
			dgPromote.dismiss();
		}
	}

	/**
	 * Each network sits in its own try block, so one failure does not stop the rest. Ad objects
	 * are created only while their field is null, so a repeated call keeps existing objects. The
	 * Admob, Unity, StartApp and AppLovin SDK init calls still run again whenever their id is
	 * non-empty.
	 */
	private void initAd() {
		try {

			AdNet adNet = AdIn.getInstansce(activity).getAdNet();

			try {
				String idAppAdmob = adNet.getIdAdmob();
				if (!TextUtils.isEmpty(idAppAdmob)) {
					MobileAds.initialize(activity, idAppAdmob);
				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			try {
				String idPopupFB = adNet.getIdPopupFB();

				if (interstitialAdFB == null) {
					if (!TextUtils.isEmpty(idPopupFB)) {
						interstitialAdFB = new InterstitialAd(activity,
								idPopupFB);
					}
				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			// Registers the fixed device hash as a Facebook test device. This runs whatever ids
			// the config holds.
			try {
				AdSettings
						.addTestDevice("c6a81419b954f3327669e3482d67c239");
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			try {
				String idVideoFB = adNet.getIdVideoFB();

				if (rewardedVideoAdFB == null) {
					if (!TextUtils.isEmpty(idVideoFB)) {
						rewardedVideoAdFB = new RewardedVideoAd(activity,
								idVideoFB);
					}
				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			try {
				String idPopupAdmob = adNet.getIdPopupAdmob();

				if (interstitialAdGG == null) {
					if (!TextUtils.isEmpty(idPopupAdmob)) {
						interstitialAdGG = new com.google.android.gms.ads.InterstitialAd(
								activity);
						interstitialAdGG.setAdUnitId(idPopupAdmob);
					}
				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			// Admob's rewarded video object is the shared instance from MobileAds. The id is only
			// checked here; loadAd passes it when requesting an ad.
			try {
				String idVideoAdmob = adNet.getIdVideoAdmob();
				if (rewardedVideoAdGG == null) {
					if (!TextUtils.isEmpty(idVideoAdmob)) {
						rewardedVideoAdGG = MobileAds
								.getRewardedVideoAdInstance(activity);
					}
				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			try {
				String idUnity = adNet.getIdUnity();
				if (DEBUG && LOGGER)
					Log.d("TEST_D", "id unity init:" + idUnity);
				if (!TextUtils.isEmpty(idUnity)) {
					UnityAds.initialize(activity, idUnity, null);
				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			try {
				String idStartApp = adNet.getIdStartApp();
				if (!TextUtils.isEmpty(idStartApp)) {
					StartAppSDK.init(activity, idStartApp);
					if (startAppAd == null) {
						startAppAd = new StartAppAd(activity);
					}

				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

			// Each getApplovinSdk call here looks up the SDK again by the same id. The dialog and
			// incentivized objects are created once, like the other networks.
			try {
				String idApplovin = adNet.getIdApplovin();
				if (!TextUtils.isEmpty(idApplovin)) {
					getApplovinSdk().initializeSdk();
					if (appLovinInterstitialAdDialog == null) {
						appLovinInterstitialAdDialog = AppLovinInterstitialAd
								.create(getApplovinSdk(), activity);
					}

					if (appLovinIncentivizedInterstitial == null) {
						appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial
								.create(getApplovinSdk());
					}

				}
			} catch (Exception e) {
				if (DEBUG && e != null && LOGGER)
					e.printStackTrace();
			}

		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();
		}
	}

	/**
	 * True only when more than 14,400,000 ms have passed since the stored live time and a network
	 * is up. For example, a live time 1 hour ago gives 3,600,000 ms, so it returns false.
	 */
	private boolean isCanShowPromtoe() {
		long timeliveapp = AdIn.getInstansce(activity).getTimeLiveApp();
		return (System.currentTimeMillis() - timeliveapp) > HOURLIVE * 60 * 60 * 1000 && isOnline();
	}

	/**
	 * Posted to the handler. For each ad object that exists and is not ready, it requests a new
	 * ad. Repeated calls therefore do not replace ads that are already loaded.
	 */
	private void loadAd() {
		if (DEBUG && LOGGER)
			Log.d("TEST_D", "loadAd..................");
		runUniThead(new Runnable() {
			@Override
			public void run() {
				try {
					AdNet adNet = AdIn.getInstansce(activity).getAdNet();

					try {
						// Unity has no separate load call here. When it is not ready,
						// initialization is run again with the current id.
						if (!UnityAds.isReady()) {
							if (DEBUG && LOGGER)
								Log.d("TEST_D",
										"id unity load:" + adNet.getIdUnity());
							UnityAds.initialize(activity, adNet.getIdUnity(),
									null);
						}
					} catch (Exception e) {
						if (DEBUG && e != null && LOGGER)
							e.printStackTrace();
					}

					try {
						if (interstitialAdGG != null) {
							if (!interstitialAdGG.isLoaded()) {
								// Every Admob interstitial request carries the same fixed test
								// device id.
								AdRequest adRequest = new AdRequest.Builder()
										.addTestDevice(
												"319799CE59E116FC4D181742D1D2AFB9")
										.build();
								interstitialAdGG.loadAd(adRequest);
							}
						}
					} catch (Exception e) {
						if (DEBUG && LOGGER && e != null)
							e.printStackTrace();
					}

					try {
						if (rewardedVideoAdGG != null) {
							if (!rewardedVideoAdGG.isLoaded()) {
								// The rewarded video request needs the ad unit id at load time, so
								// it is read from AdNet on each load.
								rewardedVideoAdGG
										.loadAd(adNet.getIdVideoAdmob(),
												new AdRequest.Builder()
														.addTestDevice(
																"319799CE59E116FC4D181742D1D2AFB9")
														.build());
							}
						}
					} catch (Exception e) {
						if (DEBUG && LOGGER && e != null)
							e.printStackTrace();
					}

					try {
						if (rewardedVideoAdFB != null) {
							if (!rewardedVideoAdFB.isAdLoaded()) {
								rewardedVideoAdFB.loadAd();
							}
						}
					} catch (Exception e) {
						if (DEBUG && LOGGER && e != null)
							e.printStackTrace();
					}

					try {
						if (interstitialAdFB != null) {
							if (!interstitialAdFB.isAdLoaded()) {
								interstitialAdFB.loadAd();
							}
						}
					} catch (Exception e) {
						if (DEBUG && LOGGER && e != null)
							e.printStackTrace();
					}

					try {
						if (startAppAd != null) {
							if (!startAppAd.isReady()) {
								startAppAd.loadAd();
							}
						}
					} catch (Exception e) {
						if (DEBUG && LOGGER && e != null)
							e.printStackTrace();
					}

					// A new AppLovin interstitial is requested when the dialog is not ready or no
					// ad is stored. The result reaches appLovinAdLoadListener, which fills
					// appLovinAd for showPopup.
					try {
						if (appLovinInterstitialAdDialog != null) {
							if (!appLovinInterstitialAdDialog
									.isAdReadyToDisplay() || appLovinAd == null) {
								getApplovinSdk().getAdService().loadNextAd(
										AppLovinAdSize.INTERSTITIAL,
										appLovinAdLoadListener);
							}
						}

						if (appLovinIncentivizedInterstitial != null) {
							if (!appLovinIncentivizedInterstitial
									.isAdReadyToDisplay()) {
								// This preload listener only logs. showVideo later checks
								// readiness through isAdReadyToDisplay.
								appLovinIncentivizedInterstitial
										.preload(new AppLovinAdLoadListener() {
											@Override
											public void failedToReceiveAd(
													int errorCode) {
												if (DEBUG && LOGGER)
													Log.d("TEST_D",
															"applovin failedToReceiveAd...");
											}

											@Override
											public void adReceived(
													AppLovinAd ad) {
												if (DEBUG && LOGGER)
													Log.d("TEST_D",
															"applovin failedToReceiveAd...");
											}
										});
							}
						}

					} catch (Exception e) {
						if (DEBUG && LOGGER && e != null)
							e.printStackTrace();
					}

				} catch (Exception e) {
					if (DEBUG && LOGGER && e != null)
						e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The class calls this only from the constructor, once. On success, initAd and then loadAd are
	 * posted in that order, because loadAd needs the objects initAd creates. onError does nothing,
	 * so the network fields stay null.
	 */
	private void loadConfig() {
		AdIn.getInstansce(activity).initData(new AdIn.OnListenerAdIn() {
			@Override
			public void onSuccess() {
				runUniThead(new Runnable() {
					@Override
					public void run() {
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
	 * Defers work to the handler's Looper. Once onDestroySDK has set the handler to null, the
	 * runnable is dropped without running.
	 */
	private void runUniThead(Runnable runnable) {
		if (handler != null) {
			handler.post(runnable);
		}
	}

	/**
	 * Shows the non-exit variant, which has the NO button and no Exit button.
	 */
	private void showPromote() {
		showPromote(false);
	}

	/**
	 * isExit selects the exit layout. On any exception the dialog is dismissed.
	 */
	private void showPromote(final boolean isExit) {
		try {
			AdIn adIn = AdIn.getInstansce(activity);
			APP appPromte = adIn.getAppPromte();

			// A null record is requested once more from AdIn before the dialog decides whether to
			// show.
			if (appPromte == null) {
				appPromte = AdIn.getInstansce(activity).getAppPromte();
			}

			// The dialog is full-screen and translucent. An outer FrameLayout with a dark backdrop
			// centres layoutMain. layoutMain stacks layoutSub (header, icon, title, promotion
			// image) above the row of buttons.
			if (dgPromote == null) {
				dgPromote = new Dialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				holderADPromote = new HolderAD();
				FrameLayout layout = new FrameLayout(activity);
				layout.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				layout.setBackgroundColor(Color.parseColor("#90000000"));

				FrameLayout layoutSub = new FrameLayout(activity);
				layoutSub.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout layoutMain = new LinearLayout(activity);
				layoutMain.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				layoutMain.setOrientation(LinearLayout.VERTICAL);

				layout.addView(layoutMain, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

				LinearLayout lnInside = new LinearLayout(activity);
				lnInside.setOrientation(LinearLayout.VERTICAL);
				lnInside.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				layoutSub.addView(lnInside, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

				TextView titleHeader = new TextView(activity);
				// The header and the title share these params, with 5 dp top and bottom margins.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				param.setMargins(0, dpToPx(activity, 5), 0, dpToPx(activity, 5));
				titleHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
				titleHeader.setLayoutParams(param);
				lnInside.addView(titleHeader);
				holderADPromote.titleHeader = titleHeader;

				ImageView icon = new ImageView(activity);
				// The icon is a 120 dp square.
				int size = dpToPx(activity, 120);
				icon.setLayoutParams(new LinearLayout.LayoutParams(size, size, 1f));
				lnInside.addView(icon);

				// Opens the store link of whatever record the holder holds at click time. Before
				// any record is set, app is null and the catch absorbs the failure.
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Utils.openStore(activity, holderADPromote.app.link);
						} catch (Exception e) {
							if (DEBUG && e != null && LOGGER)
								e.printStackTrace();
						}
					}
				});

				holderADPromote.icon = icon;

				TextView title = new TextView(activity);
				title.setLayoutParams(param);
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				lnInside.addView(title);
				holderADPromote.title = title;

				ImageView promte = new ImageView(activity);
				promte.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				lnInside.addView(promte);
				holderADPromote.promte = promte;

				layoutMain.addView(layoutSub, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				LinearLayout lnButton = new LinearLayout(activity);
				lnButton.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				lnButton.setOrientation(LinearLayout.HORIZONTAL);

				Button btRate = new Button(activity);
				btRate.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				btRate.setText("Rate");
				lnButton.addView(btRate);

				// Rate opens the store page for this app's own package name.
				btRate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.openStore(activity, activity.getPackageName());
					}
				});
				holderADPromote.btRate = btRate;

				Button btExit = new Button(activity);
				btExit.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
				btExit.setText("Exit");
				lnButton.addView(btExit);
				// Exit finishes the activity and then ends the whole process.
				btExit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
						System.exit(0);
					}
				});
				holderADPromote.btExit = btExit;

				Button btDownload = new Button(activity);
				// The Download and NO buttons share param1.
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				btDownload.setLayoutParams(param1);
				btDownload.setText("Download");
				lnButton.addView(btDownload);
				btDownload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Utils.openStore(activity, holderADPromote.app.link);
						} catch (Exception e) {
							if (DEBUG && e != null && LOGGER)
								e.printStackTrace();
						}
					}
				});
				holderADPromote.btDownload = btDownload;

				Button btNo = new Button(activity);
				btNo.setLayoutParams(param1);
				btNo.setText("NO");
				// NO hides the dialog rather than dismissing it, so the same dialog can be shown
				// again.
				btNo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dgPromote.hide();
					}
				});
				lnButton.addView(btNo);

				layoutMain.addView(lnButton);
				holderADPromote.btNo = btNo;

				dgPromote.setContentView(layout);
			}

			// Views are filled only when a record exists and a field is non-empty. Otherwise a
			// view keeps whatever an earlier showing set.
			if (appPromte != null) {
				holderADPromote.app = appPromte;
				ImageLoader imageLoader = ImageLoader.getInstance();

				if (!TextUtils.isEmpty(appPromte.title)) {
					if (holderADPromote.title != null) {
						holderADPromote.title.setText(appPromte.title);
					}
				}

				if (!TextUtils.isEmpty(appPromte.icon)) {
					if (holderADPromote.icon != null) {
						imageLoader.displayImage(appPromte.icon,
								holderADPromote.icon);
					}
				}

				if (!TextUtils.isEmpty(appPromte.promote)) {
					if (holderADPromote.promte != null) {
						imageLoader.displayImage(appPromte.promote,
								holderADPromote.promte);
					}
				}
			}

			// Called on every pass, whether or not a record was found, before the layout variant
			// is chosen.
			adIn.autoSaveAppPromte();
			// The exit variant shows Rate, Exit and Download and removes NO. The normal variant
			// swaps Exit for NO.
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

			// The normal variant stays hidden when there is no record. The exit variant shows even
			// without one, still offering Rate and Exit.
			if (appPromte == null && !isExit) {
				dgPromote.hide();
			} else {
				dgPromote.show();
			}
		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();

			hidePromote();
		}

	}

	/**
	 * True when an active network is connected or connecting. It returns false when there is no
	 * active network or the lookup throws.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();
		}

		return false;
	}

	/**
	 * Handler() binds to the calling thread's Looper, so the constructor must run on a thread that
	 * has one. The promotion check at 2 s runs before the config load at 3 s; it depends only on
	 * AdIn's stored live time and connectivity.
	 */
	public SDK(Activity activity) {
		this.activity = activity;
		handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadConfig();
			}
		}, 3 * 1000);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isCanShowPromtoe()) {
					if (DEBUG && LOGGER)
						Log.d("TEST_D", "showpromote is cantrue");
					showPromote();
				} else {
					if (DEBUG && LOGGER)
						Log.d("TEST_D", "showpromote is can:false");
				}
			}
		}, 2 * 1000);

	}

	/**
	 * The promote dialog is dismissed and the handler's callbacks dropped, so nothing runs on the
	 * destroyed activity. Of the ads, only the FB interstitial, FB video and Admob video objects
	 * are destroyed here.
	 */
	public void onDestroySDK() {
		try {
			hidePromote();
		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();
		}
		// Pending runnables are removed before the handler is set to null. This stops the delayed
		// constructor tasks and any queued show or load work from touching the destroyed activity.
		handler.removeCallbacksAndMessages(null);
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
		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();
		}
	}

	/**
	 * Of the ad objects, only the Admob rewarded video is paused and resumed.
	 */
	public void onPauseSDK() {
		try {
			if (rewardedVideoAdGG != null) {
				rewardedVideoAdGG.pause();
			}
		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();
		}
	}

	public void onResumeSDK() {
		try {
			if (rewardedVideoAdGG != null) {
				rewardedVideoAdGG.resume();
			}
		} catch (Exception e) {
			if (DEBUG && e != null && LOGGER)
				e.printStackTrace();
		}
	}

	/**
	 * Shows the exit variant of the promotion at once. The video step is posted to the handler, so
	 * it runs after the dialog is shown.
	 */
	public void showExit() {
		showPromote(true);
		showVideo();
	}

	public void showPopup() {
		// The counter is read before posting and incremented afterwards, so each call keeps its
		// own choice. For example, the third call has index 2, giving 0, so Facebook is tried
		// first.
		final int switchshow = indexShowPopupCurrent % MAINSHOWPOPUP;
		runUniThead(new Runnable() {
			@Override
			public void run() {
				boolean isShowed = false;

				try {
					if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()
							&& switchshow == 0) {
						isShowed = true;
						if (DEBUG && LOGGER)
							Log.d("TEST_D", "showopup fb..."
									+ indexShowPopupCurrent);
						interstitialAdFB.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShowed && interstitialAdGG != null
							&& interstitialAdGG.isLoaded()
							&& switchshow == 1) {
						isShowed = true;
						if (DEBUG && LOGGER)
							Log.d("TEST_D", "showopup gg..."
									+ indexShowPopupCurrent);
						interstitialAdGG.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					// Fallback order: Facebook, Admob, StartApp, then AppLovin. The first ready
					// network wins. For example, with index 2 and Facebook not loaded, the Admob
					// step that needs 1 is skipped, and the Admob fallback shows if loaded.
					if (!isShowed && interstitialAdFB != null
							&& interstitialAdFB.isAdLoaded()) {
						isShowed = true;
						if (DEBUG && LOGGER)
							Log.d("TEST_D", "showopup fb2..."
									+ indexShowPopupCurrent);
						interstitialAdFB.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShowed && interstitialAdGG != null && interstitialAdGG.isLoaded()) {
						isShowed = true;
						if (DEBUG && LOGGER)
							Log.d("TEST_D", "showopup gg2..."
									+ indexShowPopupCurrent);
						interstitialAdGG.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShowed && startAppAd != null && startAppAd.isReady()) {
						isShowed = true;
						if (DEBUG && LOGGER)
							Log.d("TEST_D", "showopup startapp..."
									+ indexShowPopupCurrent);
						startAppAd.showAd();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShowed && appLovinInterstitialAdDialog != null && appLovinInterstitialAdDialog.isAdReadyToDisplay()
							&& appLovinAd != null) {
						isShowed = true;
						if (DEBUG && LOGGER)
							Log.d("TEST_D", "showopup applovin..."
									+ indexShowPopupCurrent);
						// This renders the ad last stored by appLovinAdLoadListener, once: the
						// field is null until an ad has been received and again after it is shown.
						appLovinInterstitialAdDialog.showAndRender(appLovinAd);
						appLovinAd = null;
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				// Runs after every attempt, shown or not, so used ads are replaced and missing
				// ones requested again.
				loadAd();
			}
		});

		indexShowPopupCurrent++;
	}

	public void showVideo() {

		// Modulo 3 picks the preferred network. For example, the fifth call has index 4, giving 1,
		// so Admob video is tried first.
		final int switchshow = indexShowVideoCurrent % MAINSHOWVIDEO;
		runUniThead(new Runnable() {

			@Override
			public void run() {
				boolean isShow = false;
				try {
					if (UnityAds.isReady() 
							&& switchshow == 0) {
						isShow = true;
						UnityAds.show(activity);
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShow && rewardedVideoAdGG != null
							&& rewardedVideoAdGG.isLoaded()
							&& switchshow == 1) {
						isShow = true;
						rewardedVideoAdGG.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShow && rewardedVideoAdFB != null
							&& rewardedVideoAdFB.isAdLoaded()
							&& switchshow == 2) {
						isShow = true;
						rewardedVideoAdFB.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				// fall back to any ready video network
				try {
					// Fallback order: Unity, Admob, Facebook, then the AppLovin incentivized ad.
					// Each step runs only while nothing has been shown.
					if (!isShow && UnityAds.isReady()) {
						isShow = true;
						UnityAds.show(activity);
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShow && rewardedVideoAdGG != null
							&& rewardedVideoAdGG.isLoaded()) {
						isShow = true;
						rewardedVideoAdGG.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShow && rewardedVideoAdFB != null
							&& rewardedVideoAdFB.isAdLoaded()) {
						isShow = true;
						rewardedVideoAdFB.show();
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				try {
					if (!isShow && appLovinIncentivizedInterstitial != null 
							&& appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
						isShow = true;
						appLovinIncentivizedInterstitial.show(activity, null, appLovinAdVideoPlaybackListener, null);
					}
				} catch (Exception e) {
					if (DEBUG && e != null && LOGGER)
						e.printStackTrace();
				}

				// With no video ready, it falls back to showPopup, which advances the popup
				// counter and ends with its own loadAd. Otherwise it reloads directly.
				if (!isShow) {
					showPopup();
				} else {
					loadAd();
				}

			}
		});
		indexShowVideoCurrent++;
	}

	/**
	 * Stores each received interstitial for showPopup. A failed load leaves the previous value in
	 * place.
	 */
	private AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
		@Override
		public void failedToReceiveAd(int errorCode) {
		}

		@Override
		public void adReceived(AppLovinAd ad) {
			appLovinAd = ad;
		}
	};
	/**
	 * When playback ends, the incentivized ad is dismissed, whatever share of the video was
	 * watched.
	 */
	private AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
		@Override
		public void videoPlaybackBegan(AppLovinAd ad) {
		}

		@Override
		public void videoPlaybackEnded(AppLovinAd ad,
				double percentViewed, boolean fullyWatched) {
			try {
				if (appLovinIncentivizedInterstitial != null)
					appLovinIncentivizedInterstitial.dismiss();
			} catch (Exception e) {
				if (DEBUG && LOGGER && e != null)
					e.printStackTrace();
			}
		}
	};

}
