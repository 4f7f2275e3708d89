/*
 * Drives song playback and lesson mode from a note stream sorted by start time, and reports to a
 * PlayerListener and a GameController. A song is loaded with loadSong or setNotes, with
 * setSongData supplying the score. bindKeyEvents must supply the key subject before lesson mode
 * starts. Play clicks run through bindStateChanges, which reads the BehaviorSubject state (0 after
 * reset, 1 while playing, 2 after a click during timed play). Depending on the controller stage,
 * the click leads to timed playback, lesson mode or a controller callback. Every running
 * subscription sits in one CompositeDisposable, which reset and each new start clear.
 */
package pl.weldevo.pianos.player;

import android.annotation.SuppressLint;
import android.support.v4.util.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.midi.MidiTrack;
import pl.weldevo.pianos.repository.MidiSongData;

import static pl.weldevo.pianos.util.LanguageUtils.logError;

public class MidiPlayer {

    /**
     * Lead time before the first note; it also offsets startTimeMs and the first timer tick.
     */
    private static final long START_DELAY_MS = 100;
    private final PlayerListener listener;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Notes sorted by start tick; null until a song is loaded, which handleState and onSongReady
     * check.
     */
    private Observable<MidiNote> notes;
    private GameController controller;
    private int lowestNote;
    private int highestNote;
    /**
     * Ticks per millisecond, used by ticksToMillis and millisToTicks; setNotes sets 1.0, so ticks
     * are read as milliseconds.
     */
    private double playbackSpeed;
    /**
     * Replays its latest value to new subscribers; isPlaying treats 1 as playing, and reset
     * returns it to 0.
     */
    private BehaviorSubject<Integer> state = BehaviorSubject.createDefault(0);
    /**
     * Milliseconds into the song of the last played note, used to resume timed playback.
     */
    private long position = 0;
    private long startTimeMs;
    /**
     * Set once the lesson notes run out; the next good key release then ends the lesson.
     */
    private boolean waitingForKey = false;
    private GameSongScore song;
    private PublishSubject<KeyNoteData> keyEvents;

    public MidiPlayer(PlayerListener listener, GameController controller) {
        this.listener = listener;
        this.controller = controller;
    }

    /**
     * Flattens every track into one stream sorted by start tick; sorted buffers all notes before
     * it emits any.
     */
    public static Observable<MidiNote> buildNoteStream(MidiFile midi) {
        return Observable.fromIterable(midi.getTracks())
                .flatMapIterable(MidiTrack::getNotes)
                .sorted((note1, note2) -> Integer.compare(note1.getStartTime(), note2.getStartTime()));
    }

    /**
     * Speed is set first, then the stream, because scanNoteRange subscribes to the stream at once.
     */
    public void loadSong(MidiFile midi) {
        playbackSpeed = midi.getTicksPerMillisecond();
        sortSong(midi);
        scanNoteRange();
    }


    private void sortSong(MidiFile midi) {
        this.notes = buildNoteStream(midi);
    }

    /**
     * Resets the extremes, lets trackRange widen them for each note and reports them on
     * completion; with no notes it reports Integer.MAX_VALUE as lowest and 0 as highest.
     */
    @SuppressLint("CheckResult")
    private void scanNoteRange() {
        if (this.notes != null) {
            this.highestNote = 0;
            this.lowestNote = Integer.MAX_VALUE;
            this.notes
                    .subscribe(this::trackRange,
                            logError("MidiPlayer.onStart: "),
                            () -> this.listener.onNoteRange(this.lowestNote, this.highestNote));
        }
    }

    private void trackRange(MidiNote note) {
        int n = note.getNoteNumber();
        if (n < this.lowestNote) {
            this.lowestNote = n;
        }
        if (n > this.highestNote) {
            this.highestNote = n;
        }
    }

    /**
     * Lesson mode: highlights the first note, and each good key release then advances to the next
     * one. song and keyEvents must already be set.
     */
    @SuppressLint("CheckResult")
    private void startPlayingLessons() {

        this.song.reset();
        this.listener.onScoreChanged(this.song);
        this.waitingForKey = false;

        this.state.onNext(1);

        // Highlights the opening note at once; later notes come from the zip below.
        this.notes.firstElement().observeOn(AndroidSchedulers.mainThread()).
                subscribe(HighlightConsumer.create(this.listener));

        Observable<KeyNoteData> keyEvents = this.keyEvents.filter(KeyNoteData::isUpAction);

        // Every key release is scored through onKeyEvent, whether good or not.
        this.disposables.add(keyEvents.share()
                .subscribe(this::onKeyEvent));

        // Pairs the n-th good release with note n+1, so each note is highlighted 80 ms after the
        // release that answered the previous one; when the notes run out, the zip completes and
        // enableKeyWait arms the finishing check.
        this.disposables.add(Observable.zip(
                keyEvents.filter(KeyNoteData::isGoodLesson),
                this.notes.skip(1L),
                Pair::create)
                .map((pair) -> pair.second)
                .delay(80, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HighlightConsumer.create(this.listener), logError("MidiPlayer.startPlayingLessons: "), this::enableKeyWait));

    }

    /**
     * Records each release in the score; a good release after the notes ran out computes stars,
     * shows the score dialog and resets unless the state is 2.
     */
    private void onKeyEvent(KeyNoteData event) {
        this.song.recordClick(event);
        this.listener.onScoreChanged(this.song);
        if (event.isGoodLesson() && this.waitingForKey) {
            this.song.calculateStars();
            controller.showScoreDialog(song);
            if (this.state.getValue() != 2) this.reset();
        }
    }

    private void enableKeyWait() {
        this.waitingForKey = true;
    }

    //PLAY MUSIC FROM CLICK PLAY BUTTON
    private void resumeOrStart() {
        // Clears earlier subscriptions so that only the new run's streams stay active.
        this.disposables.clear();
        if (controller.getStage() == 1)
            this.startPlayingLessons();
        else if (controller.getStage() == 0)
            this.playFromPosition();
    }

    private void playFromPosition() {
        this.state.onNext(1);
        // Anchors song time zero so the saved position plays after START_DELAY_MS; position 2500
        // at clock 10000 gives startTimeMs 7600, so a note at 3000 ms is due at 10600.
        this.startTimeMs = System.currentTimeMillis() - this.position + START_DELAY_MS;

        if (controller.getStage() == 0) {
            this.startTimer(this.position, START_DELAY_MS);
        }

        // Skips notes before the resume position and delays each remaining note on its own until
        // its due time. Emission stops once the state leaves 1, and completion resets unless the
        // state is 2.
        this.disposables.add(this.notes.subscribeOn(Schedulers.computation())
                .delay(START_DELAY_MS, TimeUnit.MILLISECONDS)
                .filter((note) -> note.getStartTime() >= this.millisToTicks(this.position))
                .flatMap((note) -> Observable.just(note)
                        .delay(this.delayUntil(note.getStartTime(), this.startTimeMs), TimeUnit.MILLISECONDS, Schedulers.computation()))
                .takeWhile((note) -> this.isPlaying())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playNote, logError("MidiPlayer.play: "), this::onPlaybackComplete));
    }

    private void onPlaybackComplete() {
        if (this.state.getValue() != 2) this.reset();
    }

    /**
     * Aligns ticks to whole song seconds: position 2500 with delay 100 gives startedAt 600 and
     * secondsAt 3, so the first tick reports 3 just as song time reaches 3000 ms; position 0 gives
     * 100 and 0.
     */
    private void startTimer(long position, long startDelay) {
        long startedAt = startDelay + (1000 - position % 1000) % 1000;
        long secondsAt = (position + startedAt) / 1000;


        this.disposables.add(Observable.interval(startedAt, 1000, TimeUnit.MILLISECONDS)
                .takeWhile((tick) -> this.isPlaying())
                .map((s) -> s + secondsAt)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PositionConsumer.create(this.listener), logError("MidiPlayer.startTimer: ")));
    }

    /**
     * Remembers this note's time so a later resume continues from here.
     */
    private void playNote(MidiNote n) {
        this.position = this.ticksToMillis(n.getStartTime());
        this.listener.onNotePlayed(n);
        controller.onNotePressed(n);
    }

    private long ticksToMillis(double ticks) {
        return (long) (ticks / this.playbackSpeed);
    }

    private double millisToTicks(long millis) {
        return millis * playbackSpeed;
    }

    /**
     * Milliseconds from now until the note's due time; zero or negative for a note already due.
     */
    private int delayUntil(int ticks, long startTime) {
        return (int) (ticksToMillis(ticks) + startTime - System.currentTimeMillis());
    }

    public boolean isPlaying() {
        return this.state.getValue() == 1;
    }

    // region Public player API
    public void stop() {
        this.reset();
    }
    // endregion

    // region Play control/listener
    public Observable<Integer> getState() {
        return this.state;
    }

    /**
     * Each click reads the state as it is at click time, before the click is handled.
     */
    public Disposable bindStateChanges(Observable<Object> playClicks) {
        return playClicks
                .map((o) -> this.state.getValue())
                .subscribe((s) -> {
                    this.dispatchState(s);
                });
    }

    /**
     * Stage 2 hands the click to the controller; other stages go through the player's own state
     * handling.
     */
    private void dispatchState(int s) {
        if (controller.getStage() == 2) {
            controller.onPlayClicked();
        } else {
            this.handleState(s);
        }
    }

    private void handleState(int s) {
        switch (s) {
            // State 0 rescans the note range, then falls through to case 2 to start or resume.
            case 0:
                this.scanNoteRange();
            case 2:
                if (this.notes == null) {
                    controller.reset();
                } else {
                    this.resumeOrStart();
                }
                break;
            // A click while playing restarts in stage 1; otherwise it moves to state 2, which the
            // takeWhile checks in the timed streams see and stop on.
            case 1:
                if (controller.getStage() == 1) {
                    controller.onRestartClicked();
                } else {
                    this.state.onNext(2);
                }
                break;
        }
    }

    /**
     * Does nothing when the state is already 0, so repeated calls don't notify the listener again.
     */
    public void reset() {
        if (this.state.getValue() != 0) {
            this.state.onNext(0);
            this.disposables.clear();
            this.position = 0;
            this.listener.onPositionChanged(this.position);
        }
    }
// endregion

    // region Setup
    public Disposable bindKeyEvents(PublishSubject<KeyNoteData> onKey) {
        this.keyEvents = onKey;
        return this.keyEvents
                .filter(KeyNoteData::isNotUpAction)
                .filter(KeyNoteData::isCorrect)
                .subscribe(this::forwardKeyPress);
    }

    private void forwardKeyPress(KeyNoteData key) {
        this.controller.onKeyPressed(key.getMidi());
    }

    /**
     * Builds both the score and the stream from one list; speed 1.0 makes tick times count as
     * milliseconds.
     */
    public void setNotes(List<MidiNote> notes) {
        this.song = new GameSongScore(notes);
        this.playbackSpeed = 1.0;
        this.notes = Observable.fromIterable(notes)
                .sorted((note1, note2) -> Integer.compare(note1.getStartTime(), note2.getStartTime()));
    }

    public void setSongData(MidiSongData data) {
        this.song = new GameSongScore(data);
    }

    public void pause() {
        controller.onRestartClicked();
    }

    /**
     * Resetting first clears the old lesson subscriptions before new ones are made.
     */
    public void restart() {
        this.reset();
        this.startPlayingLessons();
    }

    public void onSongReady() {
        if (this.notes == null) {
            controller.reset();
        } else {
            this.startPlayingLessons();
        }
    }

    /**
     * Re-applies the current state as though the play button had been clicked, skipping the stage
     * 2 check in dispatchState.
     */
    public void refreshState() {
        this.handleState(this.state.getValue());
    }
}
