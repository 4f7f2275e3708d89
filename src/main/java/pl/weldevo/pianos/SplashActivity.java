/*
 * Startup screen built on BaseSplashActivity. It first applies the saved locale and stops setting
 * up when LanguageUtils reports a change. Outside the Play flavor it initializes Firebase and
 * loads the more-apps list. It then initializes the shared SoundsManager and relaunches itself if
 * that throws. The base class gets PianoActivity as the next screen, permission to show ads, and
 * fixed ad identifiers.
 */
package pl.weldevo.pianos;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import pl.weldevo.appstore.BaseSplashActivity;
import pl.weldevo.appstore.DeviceChecker;
import pl.weldevo.pianos.ads.LoadFirebase;
import pl.weldevo.pianos.util.LanguageUtils;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When this returns true, the rest of onCreate is skipped.
        if (LanguageUtils.updateLocale(this)) {
            return;
        }

        if (!DeviceChecker.isPlayFlavor()) {
            if (FirebaseApp.initializeApp(getApplicationContext()) != null) {
                try {
                    LoadFirebase loadFirebase = new LoadFirebase(this, getPackageName());
                    loadFirebase.loadMoreApps();
                } catch (Exception ex) {
                    // Failures here are only logged to Crashlytics, so the splash still goes on to
                    // sound setup.
                    Crashlytics.log("FirebaseApp.getInstance() crash");
                }
            }
        }
        try {
            PianoApplication.getInstance().getSoundsManager().init(this);
        } catch (Exception ex) {
            // On a sound initialization error, this instance closes and a fresh SplashActivity is
            // started to try again.
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        }
    }


    @Override
    public Intent getNextIntent() {
        return new Intent(this, PianoActivity.class);

    }

    @Override
    public boolean isAdAllowed() {
        return true;
    }

    @Override
    public String getBannerUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getInterstitialUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    @Override
    public String getAppId() {
        return "YOUR_ADMOB_APP_ID";
    }
}
