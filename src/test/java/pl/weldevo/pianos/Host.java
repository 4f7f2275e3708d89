package pl.weldevo.pianos;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.weldevo.pianos.player.SoundsManager;
import songsserver.SongsServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric does not play by itself: a songs server on 127.0.0.1 that the
 * app's base-URL setting points at, and a sound pool that reports its loads.
 */
public final class Host {

    public static final SongsServer SERVER;
    private static SoundPool reportedPool;
    private static final Set<Integer> reported = new HashSet<>();

    static {
        try {
            // Port 0 lets the system pick a free port; baseUrl then reports the one chosen.
            SERVER = new SongsServer(0, Paths.get("stubs/songsserver/songs.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set in the static initializer so the URL is in place before any app code reads it.
        System.setProperty("songs.api.url", SERVER.baseUrl());
    }

    public static SoundPool soundPool() {
        return ReflectionHelpers.getField(PianoApplication.getInstance().getSoundsManager(), "soundPool");
    }

    /** Reports as loaded, once each, every sound the app has asked the pool to load so far. */
    public static int reportSoundLoads(Context context) {
        SoundsManager sounds = PianoApplication.getInstance().getSoundsManager();
        SoundPool pool = soundPool();
        Map<Integer, ?> loaded = ReflectionHelpers.getField(sounds, "loadedSounds");
        if (pool == null || loaded == null) return 0;
        // A new pool starts its reported set afresh, so sounds already reported to an old pool are
        // reported again.
        if (pool != reportedPool) {
            reportedPool = pool;
            reported.clear();
        }
        // Works on a snapshot of the keys; keys added later are reported on the next call.
        Integer[] midis = loaded.keySet().toArray(new Integer[0]);
        for (int midi : midis) {
            // add returns false for a sound already notified, so each sound is reported once per
            // pool.
            if (reported.add(midi)) {
                shadowOf(pool).notifyResourceLoaded(resId(midi, context), true);
            }
        }
        // Counts every sound requested so far, not just the ones newly reported.
        return midis.length;
    }

    public static int resId(int midi, Context context) {
        // Calls the private resolveResId by reflection so the test uses the same mapping as the
        // app.
        return ReflectionHelpers.callInstanceMethod(PianoApplication.getInstance().getSoundsManager(), "resolveResId",
                ClassParameter.from(int.class, midi), ClassParameter.from(Context.class, context));
    }

    /** Launches the splash and reports its loads until all the sounds are loaded. */
    public static ActivityController<SplashActivity> startSplash() throws InterruptedException {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        // Stops at 95 requested sounds or after 20 seconds of real time, whichever comes first.
        while (reportSoundLoads(splash.get()) < 95 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass reports loads requested during the last loop step.
        reportSoundLoads(splash.get());
        shadowOf(getMainLooper()).idle();
        return splash;
    }

    /** The piano screen as the splash starts it, once the sounds are loaded (the ad wait skipped). */
    public static PianoActivity startPiano() throws InterruptedException {
        ActivityController<SplashActivity> splash = startSplash();
        // Started directly with the intent the splash would send, instead of waiting for the
        // splash's own start.
        PianoActivity piano = Robolectric.buildActivity(PianoActivity.class,
                new Intent(splash.get(), PianoActivity.class)).setup().get();
        idle(300);
        return piano;
    }

    /** Lets background work (network, timers) run for the given real time, idling the main looper. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Idles in 20 ms steps and sleeps between them, so threads outside the main looper get
            // real time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // Runs whatever was posted during the last sleep.
        shadowOf(getMainLooper()).idle();
    }
}
