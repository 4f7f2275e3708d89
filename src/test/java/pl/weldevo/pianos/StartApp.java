/*
 * Runs the real start-up path with no assertions and prints where it saved screenshots. It builds
 * SplashActivity and saves a PNG of it. It then loops for up to 20 s, reporting sound loads
 * through Host and advancing the main looper, until the splash starts another activity. That
 * Intent builds PianoActivity, which gets one second of looper time before its own PNG is written.
 */
package pl.weldevo.pianos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would (run on its own: mvn -q test -Dtest=StartApp) and writes
 * PNGs of the splash and the piano screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class StartApp {

    @BeforeClass
    public static void startSongsServer() {
        System.out.println("songs server: " + Host.SERVER.baseUrl());
    }

    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("splash: " + screenshot(splash.get(), "splash.png"));
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        // Each pass reports the sound loads, runs 333 ms of looper time and sleeps 20 ms of real
        // time for work off the main thread. If the 20 s pass without a start, next stays null.
        while (next == null && System.currentTimeMillis() < end) {
            Host.reportSoundLoads(splash.get());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(333));
            Thread.sleep(20);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        ActivityController<PianoActivity> piano = Robolectric.buildActivity(PianoActivity.class, next).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("piano: " + screenshot(piano.get(), "piano.png"));
    }

    /**
     * Draws the decor view's root into an ARGB_8888 bitmap and writes it as a PNG under target/,
     * relative to the working directory. PNG is lossless, so the quality value 100 has no effect.
     */
    private static String screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
