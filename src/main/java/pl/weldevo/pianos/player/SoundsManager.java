/*
 * Loads piano note samples into an Android SoundPool and plays them by MIDI number. init builds
 * the pool and loads notes 45 to 79. Once the pool reports the last of those as loaded, it
 * launches the splash screen's next activity, loads the rest of 17 to 111 in the background and
 * starts a six-minute release timer. loadSound records a MIDI-to-pool-id entry when a load starts,
 * and the load-complete listener records the ids that finish; playSound needs both. init and
 * disableDestroy keep the pool alive, and release drops all state so isReleased reports true.
 */
package pl.weldevo.pianos.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.SplashActivity;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianounicorn.R;

import static pl.weldevo.pianos.util.LanguageUtils.logError;

@SuppressLint("UseSparseArrays")
public class SoundsManager {

    /**
     * Maps a MIDI number to its pool entry; the entry is added as soon as a load is requested,
     * before the sample is ready.
     */
    private ConcurrentHashMap<Integer, LoadedSound> loadedSounds;
    private SoundPool soundPool;
    private Disposable initSubscription;
    private Disposable destroyTimer;
    private Disposable restSubscription;
    /**
     * Pool ids that the SoundPool has reported as loaded.
     */
    private HashSet<Integer> loadedIds;
    /**
     * Checked when the destroy timer fires; true cancels the release.
     */
    private boolean keepAlive;

    /**
     * Cancels any pending release first, so that createPool reuses an existing pool.
     */
    public void init(SplashActivity splashActivity) {
        this.cancelDestroyTimer();
        this.keepAlive = true;
        // combineLatest compares the latest reported pool id with the last id from the initial
        // loads; if loading note 79 returned pool id 35, init finishes when id 35 is reported.
        this.createPool();

        // completes once all initial sounds reported as loaded by the pool
        this.initSubscription = Flowable.combineLatest(
                this.listenForLoads(this.soundPool).toFlowable(BackpressureStrategy.BUFFER),
                this.loadInitialSounds(splashActivity).last(33).toFlowable(),
                Integer::equals)
                .subscribeOn(Schedulers.io())
                .filter((finished) -> finished)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((finished) -> {
                    this.onInitialized(splashActivity);
                }, logError("SoundsManager.init: "));
    }

    /**
     * Runs on the main thread; the destroy timer starts only after the next activity is launched.
     */
    private void onInitialized(SplashActivity splashActivity) {
        splashActivity.launchNextActivity();
        this.loadRemainingSounds(splashActivity.getApplicationContext());
        this.scheduleDestroy();
    }

    /**
     * Covers 17 to 111 and skips numbers already requested, so notes 45 to 79 are not loaded
     * twice.
     */
    private void loadRemainingSounds(Context context) {
        this.restSubscription = Observable.range(17, 95)
                .subscribeOn(Schedulers.io())
                .filter((midi) -> !this.loadedSounds.containsKey(midi))
                .subscribe((midi) -> this.loadSound(midi, context),
                        logError("SoundsManager.loadRestOfSounds: "));
    }

    /**
     * Loads notes 45 to 79 on an io thread and emits each returned pool id, or 0 for a missing
     * resource.
     */
    private Observable<Integer> loadInitialSounds(SplashActivity splashActivity) {
        return Observable.range(45, 35)
                .map((midi) -> this.loadSound(midi, splashActivity.getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A ReplaySubject keeps every reported id for late subscribers; each completion also adds its
     * id to loadedIds.
     */
    private ReplaySubject<Integer> listenForLoads(SoundPool soundPool) {
        ReplaySubject<Integer> stream = ReplaySubject.create();
        soundPool.setOnLoadCompleteListener((pl, id, status) -> {
            if (status == -1) {
                stream.onError(new Throwable("Error in load sounds"));
            }
            this.loadedIds.add(id);
            stream.onNext(id);
        });
        return stream;
    }

    /**
     * Builds a fresh map, id set and pool only when one of them is missing, as after release;
     * otherwise the existing pool and its loads are kept.
     */
    private void createPool() {
        if (this.soundPool == null || this.loadedSounds == null || this.loadedIds == null) {
            this.loadedSounds = new ConcurrentHashMap<>();
            this.loadedIds = new HashSet<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.soundPool = this.createPoolApi21();
            } else {
                this.soundPool = this.createLegacyPool();
            }
        }
    }

    /**
     * Returns the pool id, or 0 when no resource matches, after logging an analytics event that
     * names the note.
     */
    private Integer loadSound(Integer midi, Context context) {
        int resId = this.resolveResId(midi, context);
        if (resId != 0) {
            int poolId = this.soundPool.load(context, resId, 1);
            this.loadedSounds.put(midi, new LoadedSound(poolId, midi)); //agregar pool id
            return poolId;
        }else
        {
            Bundle bundle = new Bundle();
            bundle.putString("MidiNumber", midiFileName(midi));
            FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent("Load_resources_error", bundle);
            return 0;
        }
    }

    /**
     * Pre-Lollipop constructor: up to 12 simultaneous streams on the music stream.
     */
    @SuppressWarnings("deprecation")
    private SoundPool createLegacyPool() {
        return new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Same 12-stream limit, tagged as game usage with music content; it also stores the pool in
     * the field.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createPoolApi21() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        this.soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(12)
                .build();
        return this.soundPool;
    }

    /**
     * Fixed entries from resourceFor come first; other notes are looked up by raw resource name,
     * and 0 means none was found.
     */
    private int resolveResId(int midi, Context context) {
        int resourceId = resourceFor(midi);
        if (resourceId != 0) {
            return resourceId;
        }
        return context.getResources().getIdentifier(midiFileName(midi), "raw", context.getPackageName());
    }

    /**
     * Lowercases the note name and replaces '#' with 'x', so a name such as "C#4" becomes "cx4".
     */
    private String midiFileName(int midi) {
        return MidiNote.getName(midi).toLowerCase(Locale.US).replace("#", "x");
    }

    public boolean playNote(MidiNote note) {
        return this.playSound(note.getNoteNumber());
    }

    /**
     * Returns false when the pool is released, the note was never requested or its load hasn't
     * completed; any exception while playing releases the whole pool.
     */
    public boolean playSound(int midi) {
        if (this.soundPool == null) {
            return false;
        }
        try {
            LoadedSound loadedSound = this.loadedSounds.get(midi);
            if (this.isLoaded(loadedSound)) {
                this.soundPool.play(loadedSound.poolId, 1.f, 1.f, 0, 0, 1.f);
                return true;
            }
        } catch (Exception e) {
            Log.e("devtag", "SoundsManager.playSoundPoolSound", e);
            this.release();
        }
        return false;
    }

    /**
     * An entry alone is not enough, because the map is filled before the sample finishes loading.
     */
    private boolean isLoaded(LoadedSound loadedSound) {
        return loadedSound != null && this.loadedIds.contains(loadedSound.poolId);
    }

    /**
     * Disposes both load subscriptions and releases the pool; the finally block nulls all three
     * structures even if unloading throws, so createPool later rebuilds them.
     */
    private void release() {
        if (this.initSubscription != null) {
            this.initSubscription.dispose();
        }
        if (this.restSubscription != null) {
            this.restSubscription.dispose();
        }
        try {
            for (int i = 0; i < loadedSounds.size(); i++) {
                if (this.loadedSounds.get(i) != null) {
                    this.soundPool.unload(this.loadedSounds.get(i).poolId);
                }
            }
            if (this.soundPool != null) {
                this.soundPool.release();
                this.loadedSounds = null;
                this.soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.loadedSounds = null;
            this.soundPool = null;
            this.loadedIds = null;
        }
    }

    public boolean isReleased() {
        return this.soundPool == null;
    }

    /**
     * After six minutes, releases the pool unless keepAlive was set again in between; each call
     * replaces any earlier timer.
     */
    public void scheduleDestroy() {
        this.cancelDestroyTimer();
        this.keepAlive = false;
        this.destroyTimer = Observable.just(1)
                .delay(6, TimeUnit.MINUTES)
                .takeWhile((delayed) -> !this.keepAlive)
                .subscribe((t) -> this.release(), logError("MidiPlayer.startDestroyTimer: "));
    }

    public void cancelDestroyTimer() {
        if (this.destroyTimer != null) {
            this.destroyTimer.dispose();
        }
    }

    /**
     * Keeps the pool until scheduleDestroy is called again.
     */
    public void disableDestroy() {
        this.cancelDestroyTimer();
        this.keepAlive = true;
    }

    /**
     * Fixed resources for 17 to 20 and 109 to 111; any other number returns 0, so resolveResId
     * falls back to a name lookup.
     */
    private int resourceFor(int midi) {
        switch (midi) {
            case 17:
                return R.raw.przycisk1;
            case 18:
                return R.raw.przycisk2;
            case 19:
                return R.raw.przycisk3;
            case 20:
                return R.raw.przycisk4;

            case 109:
                return R.raw.star_sound1;
            case 110:
                return R.raw.star_sound2;
            case 111:
                return R.raw.star_sound3;

            default:
                return 0;
        }
    }

    /**
     * Pairs a pool id with the MIDI number it was loaded for.
     */
    class LoadedSound {
        int poolId;
        int midiId;

        LoadedSound(int poolId, int midiId) {
            this.poolId = poolId;
            this.midiId = midiId;
        }

        @Override
        public String toString() {
            return "Sound{" +
                    "soundPoolId=" + poolId +
                    ", midiID=" + midiId +

                    '}';
        }
    }
}
