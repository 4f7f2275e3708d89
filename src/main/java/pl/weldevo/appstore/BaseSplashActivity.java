package pl.weldevo.appstore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

/**
 * Base class for splash activities that drive ad control.
 * <p>
 * <p>If {@link AdGate#isAdAllowed()} returns false, the intent from
 * {@link AdGate#getNextIntent()} is launched right away; otherwise launching is left to
 * {@link #launchNextActivity()}. The ads are configured through {@link AdConfig}.
 */
public abstract class BaseSplashActivity extends AppCompatActivity implements AdConfig, AdGate {

    private AdManager adController;

    /**
     * Informational text view of the splash layout.
     */
    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before AdManager is created, because AdManager starts loading ads
        // in its constructor.
        MobileAds.initialize(this, getAppId());
        setContentView(ResourceIds.LayoutIds.splash_activity);

        infoText = findViewById(ResourceIds.ViewIds.info_text);


        adController = AdManager.create(getBannerUnitId(), getInterstitialUnitId(), this);

        // Starts the 3500/5000 ms window that checkRunnable measures against.
        adController.recordLaunchTime();

        // When ads are allowed nothing launches here, so the subclass must call launchNextActivity
        // itself.
        if (!isAdAllowed()) {
            launchNextActivity();
        }

    }

    /**
     * Launch the next activity, which is obtained from {@link AdGate#getNextIntent()}. If an
     * advertisement is not available, the intent still launches after a short timeout.
     */
    public void launchNextActivity() {

        // true finishes the splash after the next activity starts.
        adController.launchWithAd(getNextIntent(), true);
    }

}
