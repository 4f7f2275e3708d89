package pl.weldevo.appstore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

/**
 * Base class for all activities that should display ads.
 *
 * <p>This class controls the positioning of the banner ad and simplifies the addition. The
 * activity is required to be loaded in with {@link #getLayoutId()} and the banner will be placed
 * in {@link #createAdContainer()}. When ads are disabled the container is shrunk to a height of
 * one pixel.
 */
public abstract class BaseAdActivity extends AppCompatActivity implements AdConfig {

    /**
     * The controller for ads attached to this activity.
     */
    protected AdManager adController;

    /**
     * The layout of the activity container that hosts the content and ads.
     */
    protected RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first so that setupAds works on the inflated layout.
        this.setContentView(getLayoutId());
        setupAds();
    }

    /**
     * The relative layout in which the banner ad will be displayed.
     */
    public abstract RelativeLayout createAdContainer();

    /**
     * @return the ID of the layout to load into ContentView.
     */
    public abstract int getLayoutId();

    /**
     * Initialises the AdController and sets up the ad banner in the root view.
     */
    protected void setupAds() {
        adController = AdManager.create(getBannerUnitId(), getInterstitialUnitId(), this);
        adContainer = createAdContainer();
        // The container's existing params are changed in place and then reapplied.
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        if (!adController.isNoAds()) {
            // Reserves exactly the SMART_BANNER height for this screen, so the content is not
            // covered.
            int adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = adHeight;
            adContainer.setGravity(Gravity.TOP);
            adContainer.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // One pixel rather than zero keeps the container laid out while taking no visible
            // space.
            layoutParams.height = 1;
            adContainer.setGravity(Gravity.TOP);
            adContainer.setLayoutParams(layoutParams);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached and resumed here, and paused and detached in onPause.
        adController.showBanner(adContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adController.hideBanner();
    }

}
