package pl.weldevo.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdManager takes care of showing banner and interstitial ads by interfacing with Google Play
 * Services and AdMob directly.
 *
 * <p>Ads are loaded asynchronously in the background. No ads are shown at all when the
 * "NO_ADS" preference is set.
 *
 * <p>Interstitial ads may fail to display under certain conditions.
 * <ul>
 *   <li>The ad content has not completed downloading</li>
 *   <li>A network error occurred (e.g. the user is offline)</li>
 * </ul>
 */
public class AdManager {
    /**
     * Pending for intent to launch once ads have completed.
     */
    private Intent pendingIntent;
    /**
     * Interstitial ad, prepared (loaded asynchronously within background).
     */
    private InterstitialAd interstitialAd;
    /**
     * Time of last launch, which is used to detect if ads have:
     * 1. failed - in which case return.
     * 2. are taking too long - ditto.
     */
    private long lastLaunchTime;
    /**
     * Set when the interstitial fails to load; cleared whenever a new load is started.
     */
    private boolean adFailed;
    /**
     * If true, the activity is finished after the pending intent has been launched.
     */
    private boolean finishOnLaunch;
    /**
     * Listener for when ads are closed (or not displayed).
     */
    private AdListener closeListener = new AdListener() {
        @Override
        public void onClosed() {

        }

        @Override
        public void onFailed() {

        }
    };
    /**
     * Handler for posting runnable events to check ads.
     */
    private final Handler handler = new Handler();
    /**
     * Activity we're bound to for performing UI manipulation.
     */
    private Activity activity;

    /**
     * Bind to the activity. We construct the AdManager in the context of the activity.
     *
     * @param bannerUnitId       ID of the AdMob/Google Play Services banner
     * @param interstitialUnitId ID of the AdMob/Google Play Services interstitial
     * @param activity           activity controller.
     */
    private AdManager(String bannerUnitId, String interstitialUnitId, Activity activity) {

        this.bannerUnitId = bannerUnitId;
        this.interstitialUnitId = interstitialUnitId;
        // NO_ADS is read only here, so a later change is seen only by a new AdManager.
        SharedPreferences mPrefs = activity.getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE);
        noAds = mPrefs.getBoolean("NO_ADS", false);

       this.activity = activity;
        // Starts the interstitial loading at once, so one may be ready before launchWithAd is
        // called.
        loadInterstitial(activity);
    }

    public static AdManager create(String bannerUnitId, String interstitialUnitId, Activity activity) {
        return new AdManager(bannerUnitId, interstitialUnitId, activity);
    }

    private void addBannerView(RelativeLayout layout, AdView view) {
        // A view can have only one parent, and adding an attached view throws, so it is detached
        // first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        layout.addView(view);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Indicates that the network is available (i.e. not airplane mode).
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, which counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Convenience method for building the ad request.
     */
    private AdRequest buildAdRequest() {
        // The listed test-device IDs receive test ads instead of live ones.
        return new AdRequest.Builder().
                addTestDevice("F1F112A755CA6AEBF9455567B8342DA9").

                addTestDevice("9F92F169FE9F30596A85DDDB2AA9742A").
                addTestDevice("0F745DFA5D5EBE2DA774791B6DD00BE0").
                addTestDevice("593C5AE6CAE02882CE2E93F841E97DF0").
                addTestDevice("E4067ED1EAD0CF384182D058DCAD36BF").
                addTestDevice("0B0367584E53D5A157092BAB274A0FF4").
                addTestDevice("59AE64DFB2ECFB152BF2001980C0E946").
                addTestDevice("E45BF11A4DFA22DC455EA70E7A5C7EF2").
                addTestDevice("148C149944092DD315B5E73D6775EF1D").
                addTestDevice("8ADDC3A578337A4708F3A550CB687587").
                addTestDevice("8BC1D1E9E43061432FA0B82AE940E12A").
                addTestDevice("3F536101E989BC0AB40A851CCBB8DFBB").
                addTestDevice("CFBEFE6CA5DC5ADBDB4D48A237E6C5F4").
                addTestDevice("65251DEB5429741AAE6103F446ED83C1").
                addTestDevice("200FB8C6384D442D069827F70FFB772A").
                addTestDevice("148C149944092DD315B5E73D6775EF1D").
                addTestDevice("3D227A46F45BD6CDB99BB80DC6039C6B").
                addTestDevice("436E3233F6A0CB8C8E2E8FCE30E56B4B").build();
    }

    /**
     * Bind the banner to the view and display.
     */
    public void showBanner(RelativeLayout layout) {
        if (noAds) {
            return;
        }
        // Reloads the banner and requests another interstitial whenever a banner already exists or
        // the orientation differs from the one it was built for.
        if (bannerAd != null || orientation != activity.getResources().getConfiguration().orientation) {
            loadBanner();
            loadInterstitial(activity);
        }

        // Re-adds the banner only if it is not already the first child, which avoids detaching and
        // attaching it again.
        if (layout.getChildCount() == 0 || layout.getChildAt(0) != bannerAd) {
            addBannerView(layout, bannerAd);
        }

        // Balances the pause() in hideBanner.
        bannerAd.resume();
    }

    /**
     * Conceals the banner ad but leaves the view allocated.
     */
    public void hideBanner() {
        // With ads off the banner is only detached. Otherwise it is paused first so it stops
        // refreshing while hidden.
        if (noAds) {
            if (bannerAd != null) {

                ViewGroup parent = (ViewGroup) bannerAd.getParent();
                if (parent != null) {
                    parent.removeView(bannerAd);
                }

            }
            return;
        }
        if (bannerAd != null) {
            bannerAd.pause();
            ViewGroup parent = (ViewGroup) bannerAd.getParent();
            if (parent != null) {
                parent.removeView(bannerAd);
            }
        }
    }

    /**
     * Actual banner ad handle
     */
    private AdView bannerAd;

    private String bannerUnitId;
    private String interstitialUnitId;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private boolean noAds = false;

    /**
     * Load the banner ad.
     */
    private void loadBanner() {
        if (noAds) {
            return;
        }
        // SMART_BANNER size depends on the screen, so a new view is built when the orientation
        // changes. orientation records the one it was built for.
        if (bannerAd == null || orientation != activity.getResources().getConfiguration().orientation) {
            orientation = activity.getResources().getConfiguration().orientation;
            bannerAd = new AdView(activity);
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            bannerAd.setAdUnitId(bannerUnitId);

        }

        bannerAd.loadAd(buildAdRequest());
    }

    /**
     * Launch the intent once the interstitial ad has been displayed, or directly if no ads will
     * be displayed.
     *
     * @param intent         The intent to display
     * @param finishOnLaunch If true, finishes the activity when the user closes their ad.
     */
    public void launchWithAd(Intent intent, boolean finishOnLaunch) {
        // Both fields are read later by launchIntent, which may run from a posted runnable or an
        // ad callback.
        this.finishOnLaunch = finishOnLaunch;
        pendingIntent = intent;
        // Cancels any earlier polling chain, so only one checkRunnable sequence runs at a time.
        handler.removeCallbacksAndMessages(null);
        if (noAds) {
            launchIntent();
            return;
        }
        // The first poll runs 333 ms after this call.
        if (interstitialAd.isLoaded()) {
            // If the interstitial ad is available immediately, show it and then launch.
            showInterstitialThenLaunch();
        } else if (!this.isNetworkAvailable()) {
            // Offline with nothing loaded: launch at once rather than wait out the polling window.
            launchIntent();
        } else {
            // Poll until the interstitial has loaded, failed or the wait has timed out.
            handler.postDelayed(checkRunnable, 333);
        }
    }

    /**
     * Immediately show the interstitial, if loaded; otherwise notify the close listener of the
     * failure and start loading a new one.
     */
    public void showInterstitial() {
        if (noAds) {
            closeListener.onFailed();
            return;
        }
        if (interstitialAd.isLoaded()) {
            showInterstitialThenNotify();
        } else {
            // The failure is reported first, then a fresh load is started for the next call.
            closeListener.onFailed();
            loadInterstitial(activity);
        }
    }

    /**
     * Display the interstitial and notify the closeListener after it is closed.
     */
    private void showInterstitialThenNotify() {
        // This replaces the AdFailureListener set in loadInterstitial, so it must set adFailed
        // itself to keep that flag working.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                closeListener.onClosed();
                loadInterstitial(activity);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adFailed = true;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        interstitialAd.show();
    }

    /**
     * Display the interstitial and register a callback to launch the provided intent when
     * the interstitial is finished.
     */
    private void showInterstitialThenLaunch() {
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                launchIntent();
                // A finishing activity does not need another interstitial, so none is loaded.
                if (!finishOnLaunch) {
                    loadInterstitial(activity);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adFailed = true;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        interstitialAd.show();

    }

    /**
     * Records the launch time; called when the splash activity is created.
     */
    void recordLaunchTime() {
        lastLaunchTime = System.currentTimeMillis();
    }

    /**
     * Runnable which polls every 333 milliseconds for ad success or failure. Until 3.5 seconds
     * have passed since launch it only waits. After that it shows the interstitial as soon as it
     * is loaded; otherwise it keeps waiting until 5 seconds have passed, giving up earlier when
     * loading failed and the network is no longer available. Giving up launches the pending
     * intent.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // If recordLaunchTime was never called, lastLaunchTime is 0 and the difference is far
            // past 5000. The first check then shows a loaded ad or launches.
            final long lastLaunchTDiff = System.currentTimeMillis() - lastLaunchTime;
            // The first 3500 ms are only waited out, whether or not an ad is ready.
            if (lastLaunchTDiff > 3500) {
                if (noAds) {
                    launchIntent();
                    return;
                }
                if (interstitialAd.isLoaded()) {
                    showInterstitialThenLaunch();
                    // Stops further polls so the intent is launched only by the close callback.
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // From 3500 to 5000 ms there are about 1500 / 333 ≈ 4 more polls before giving
                    // up.
                    if (System.currentTimeMillis() - lastLaunchTime < 5000) {
                        if (adFailed) {
                            // A failed load is not retried here, so with the network up the wait
                            // still runs to 5000 ms.
                            if (AdManager.this.isNetworkAvailable()) {
                                handler.postDelayed(this, 333);
                            } else {
                                launchIntent();
                            }
                        } else {
                            handler.postDelayed(this, 333);
                        }
                    } else {
                        launchIntent();
                    }
                }
            } else {
                handler.postDelayed(this, 333);
            }
        }
    };

    /**
     * Load the interstitial to display to the user
     */
    private void loadInterstitial(Context context) {
        if (noAds) {
            return;
        }
        // The InterstitialAd is created once and reused for every later load.
        if (interstitialAd == null && context != null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialUnitId);
            interstitialAd.setAdListener(new AdFailureListener());
        }
        // Cleared before each attempt, so adFailed describes only the latest load.
        adFailed = false;
        // Skips the request while one is in progress, so a second load is never started.
        if (interstitialAd != null && !interstitialAd.isLoading()) {
            interstitialAd.loadAd(buildAdRequest());
        }
    }

    /**
     * Sets the adFailed flag when the interstitial ad fails to load.
     */
    private class AdFailureListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            adFailed = true;
        }
    }

    /**
     * Passes control to the next intent
     */
    private void launchIntent() {
        // pendingIntent is always set by launchWithAd before any path reaches here.
        activity.startActivity(pendingIntent);
        if (finishOnLaunch) {
            activity.finish();
        }
    }

    /**
     * Checks whether remove ads is enabled in shared preferences.
     *
     * @return true is no ads, else false.
     */
    public boolean isNoAds() {
        return noAds;
    }

}
