/*
 * Robolectric tests of starting the next screen with an ad: each creates an AdManager for a fresh
 * activity, records the launch time and calls launchWithAd. Without an interstitial the next
 * activity must start no sooner than five seconds and the caller must finish; with no active
 * network it must start at once.
 */
package pl.weldevo.appstore;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.pianos.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @BeforeClass
    public static void songsServer() {
        // Reading SERVER runs Host's static block, which starts the songs server and sets
        // songs.api.url before any activity is built.
        Host.SERVER.baseUrl();
    }

    private static void launch(Activity activity) {
        AdManager ads = AdManager.create("banner", "interstitial", activity);
        ads.recordLaunchTime();
        ads.launchWithAd(new Intent("next"), true);
    }

    @Test
    public void withoutAnInterstitialTheWaitGoesOnAfterFiveSeconds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long start = System.currentTimeMillis();
        launch(activity);
        Intent next = null;
        // Polls every 50 ms for up to 15 s, so a stuck wait fails the assertion instead of
        // hanging.
        while (next == null && System.currentTimeMillis() - start < 15000) {
            Host.idle(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheNetworkItGoesOnAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
