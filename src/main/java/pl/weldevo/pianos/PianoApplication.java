/*
 * Holds process-wide state: a static instance, a lazily created SoundsManager and
 * RepositoryModule, and a buffer of preloaded native ads. onCreate sets the instance, initializes
 * Firebase, sets up Realm with schema version 3 and a migration, builds the repository and starts
 * MobileAds, then asks for up to four native ads. Each loaded content or app-install ad goes
 * through addLoadedAd into a list capped at four. showAdIfDue requests one more ad at most once
 * per 25 seconds, and a failed load also calls it. getInstance returns null until onCreate has
 * run.
 */
package pl.weldevo.pianos;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.firebase.FirebaseApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

import pl.weldevo.pianos.player.SoundsManager;
import pl.weldevo.pianos.repository.Migration;
import pl.weldevo.pianos.repository.RepositoryModule;

public class PianoApplication extends Application {
    private static PianoApplication instance;
    private SoundsManager soundsManager;
    private ArrayList<NativeAd> loadedAds = new ArrayList<>();
    private RepositoryModule repositoryModule;
    private long lastAdTime;

    public static PianoApplication getInstance() {
        return instance;
    }

    public ArrayList<NativeAd> getLoadedAds() {
        return loadedAds;
    }

    public SoundsManager getSoundsManager() {
        // Created on the first call and reused afterwards.
        if (soundsManager == null) soundsManager = new SoundsManager();
        return soundsManager;
    }

    public RepositoryModule getRepositoryModule() {
        if (repositoryModule == null) repositoryModule = new RepositoryModule(this);
        return repositoryModule;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so later startup code and other components can reach the application
        // through getInstance.
        instance = this;
        FirebaseApp.initializeApp(this);
        Realm.init(getApplicationContext());
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(3)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(configuration);
        // Built after Realm's default configuration is set; getRepositoryModule returns this
        // instance afterwards.
        repositoryModule = new RepositoryModule(this);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        loadAd();
    }

    private void loadAd() {
        // Initial batch: loadAds asks for up to four ads in one request, which fills the buffer.
        buildAdLoader().loadAds(new AdRequest.Builder().build(), 4);
    }

    private void requestAd() {
        buildAdLoader().loadAd(new AdRequest.Builder().build());
    }

    private AdLoader buildAdLoader() {
        return new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(false).setImageOrientation(2).build())
                .forContentAd((NativeContentAd.OnContentAdLoadedListener) ad -> addLoadedAd(ad))
                .forAppInstallAd((NativeAppInstallAd.OnAppInstallAdLoadedListener) this::addLoadedAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // A failed load retries only through the 25-second throttle. A failure 10
                        // s after the last request does nothing; one 30 s after it requests again.
                        showAdIfDue();
                    }
                }).build();
    }


    // Keeps at most the four most recently loaded ads
    private void addLoadedAd(NativeAd ad) {
        // With four ads buffered, the oldest at index 0 is dropped before the new one is appended,
        // so the list holds the newest four in load order.
        if (loadedAds.size() >= 4) loadedAds.remove(0);
        loadedAds.add(ad);
    }

    public void showAdIfDue() {
        long now = System.currentTimeMillis();
        // lastAdTime starts at 0, so the first call always requests. Example: a request at
        // t=100000 ms sets lastAdTime; a call at 110000 ms is skipped and one at 125000 ms
        // requests again.
        if ((now - lastAdTime) >= 25000) {
            lastAdTime = now;
            requestAd();
        }
    }

    public void maybeShowAd() {
        showAdIfDue();
    }

}
