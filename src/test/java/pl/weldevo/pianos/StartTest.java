/*
 * Checks start-up. The splash must hand over to PianoActivity within 10 s and finish itself. The
 * piano must then show all 88 keys, 52 of them white, and a banner layout as tall as a smart
 * banner on this screen. A second test feeds a failed sound load straight into the SoundPool's
 * listener. It expects no error to reach RxJava's global handler.
 */
package pl.weldevo.pianos;

import android.content.Intent;
import android.media.SoundPool;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import pl.weldevo.pianos.keyboard.KeyboardView;
import pl.weldevo.pianos.keyboard.PianoKeyView;
import pl.weldevo.pianounicorn.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class StartTest {

    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    @Test
    public void splashLoadsTheSoundsWaitsForTheAdThenStartsThePiano() throws Exception {
        ActivityController<SplashActivity> splash = Host.startSplash();
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls with 100 ms of idle time for the next started activity, up to 10 s of wall time.
        while (next == null && System.currentTimeMillis() < end) {
            Host.idle(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(PianoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Building from the captured Intent passes on whatever the splash put in it.
        PianoActivity piano = Robolectric.buildActivity(PianoActivity.class, next).setup().get();
        Host.idle(100);
        KeyboardView keyboard = piano.findViewById(R.id.keyboardView);
        RelativeLayout keys = (RelativeLayout) keyboard.getChildAt(0);
        int white = 0;
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (((PianoKeyView) keys.getChildAt(i)).getKeyNoteData().isWhiteKey()) white++;
        }
        assertEquals(88, keys.getChildCount());
        assertEquals(52, white);
        RelativeLayout banner = piano.findViewById(R.id.adsLayout);
        // The banner height must equal AdSize.SMART_BANNER's height in pixels for this
        // configuration.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(piano), banner.getLayoutParams().height);
    }

    @Test
    public void aSoundThatFailsToLoadIsNoCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver go to this global handler, so collecting them turns a
        // would-be crash into a failed assertion. It is reset in finally so later tests get the
        // default handler back.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            SoundPool pool = Host.soundPool();
            // The shadow keeps the listener the app registered in a private field. Calling it for
            // sample 1 with status -1 reports a load that did not succeed, since only 0 means
            // success.
            SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(pool), "listener");
            listener.onLoadComplete(pool, 1, -1);
            Host.idle(200);
        } finally {
            RxJavaPlugins.reset();
        }
        // Comparing the list's text puts any collected errors into the failure message.
        assertEquals("[]", crashes.toString());
    }
}
