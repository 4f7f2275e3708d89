package pl.weldevo.pianos;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.weldevo.pianos.player.SoundsManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric does not play by itself: the sound pool reports its loads.
 */
public final class Host {

    private static final Set<Integer> reported = new HashSet<>();

    /** Reports as loaded every sound the app has asked the pool to load so far, once each. */
    public static int reportSoundLoads(Context context) {
        SoundsManager sounds = PianoApplication.getInstance().getAppComponent();
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        Map<Integer, ?> loaded = ReflectionHelpers.getField(sounds, "loadedSounds");
        if (pool == null || loaded == null) return 0;
        Integer[] midis;
        synchronized (loaded) {
            midis = loaded.keySet().toArray(new Integer[0]);
        }
        for (int midi : midis) {
            if (reported.add(System.identityHashCode(pool) * 31 + midi)) {
                int resId = ReflectionHelpers.callInstanceMethod(sounds, "resolveResId",
                        ClassParameter.from(int.class, midi), ClassParameter.from(Context.class, context));
                shadowOf(pool).notifyResourceLoaded(resId, true);
            }
        }
        return midis.length;
    }
}
