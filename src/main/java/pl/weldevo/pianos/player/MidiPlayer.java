package pl.weldevo.pianos.player;

import android.annotation.SuppressLint;
import android.support.v4.f.j;

import io.reactivex.c.f;
import io.reactivex.c.h;
import io.reactivex.h.b;
import io.reactivex.k;
import io.reactivex.n;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.midi.MidiTrack;
import pl.weldevo.pianos.repository.MidiSongData;

import static pl.weldevo.pianos.util.ErrorLogger.logError;

public class MidiPlayer {

    private final long x = 100;
    private final PlayerListener listener;
    private final io.reactivex.b.a_2 disposables = new io.reactivex.b.a_2();
    private k<MidiNote> notes;
    private GameController controller;
    private int lowestNote;
    private int highestNote;
    private double playbackSpeed;
    private io.reactivex.h.a_2<Integer> state = io.reactivex.h.a_2.d(0);
    private long position = 0;
    private long startTimeMs;
    private boolean waitingForKey = false;
    private GameSongScore song;
    private b<KeyNoteData> keyEvents;

    public MidiPlayer(PlayerListener listener, GameController controller) {
        this.listener = listener;
        this.controller = controller;
    }

    public static k<MidiNote> buildNoteStream(MidiFile midi) {
        return k.a(midi.getTracks())
                .b((f<MidiTrack, Iterable<MidiNote>>) MidiTrack::getNotes)
                .a((note1, note2) -> Integer.compare(note1.getStartTime(), note2.getStartTime()));
    }

    public void loadSong(MidiFile midi) {
        playbackSpeed = midi.getTicksPerMs();
        sortSong(midi);
        scanNoteRange();
    }


    private void sortSong(MidiFile midi) {
        this.notes = buildNoteStream(midi);
    }

    @SuppressLint("CheckResult")
    private void scanNoteRange() {
        if (this.notes != null) {
            this.highestNote = 0;
            this.lowestNote = Integer.MAX_VALUE;
            this.notes
                    .a(this::trackRange,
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

    @SuppressLint("CheckResult")
    private void startPlayingLessons() {

        this.song.reset();
        this.listener.onScoreChanged(this.song);
        this.waitingForKey = false;

        this.state.a_(1);

        this.notes.f().a(io.reactivex.a.b.a_2.a()).
                a(HighlightForwarder.create(this.listener));

        k<KeyNoteData> keyEvents = this.keyEvents.a((h<KeyNoteData>) KeyNoteData::isUpAction);

        this.disposables.a(keyEvents.e()
                .b(this::onKeyEvent));

        this.disposables.a(k.b(
                keyEvents.a((h<KeyNoteData>) KeyNoteData::isGoodLesson),
                this.notes.b(1L),
                j::a)
                .d((pair) -> pair.b)
                .b(80, TimeUnit.MILLISECONDS)
                .a(io.reactivex.a.b.a_2.a())
                .a(HighlightConsumer.create(this.listener), logError("MidiPlayer.startPlayingLessons: "), this::enableKeyWait));

    }

    private void onKeyEvent(KeyNoteData event) {
        this.song.recordClick(event);
        this.listener.onScoreChanged(this.song);
        if (event.isGoodLesson() && this.waitingForKey) {
            this.song.calculateStars();
            controller.showScoreDialog(song);
            if (this.state.b() != 2) this.reset();
        }
    }

    private void enableKeyWait() {
        this.waitingForKey = true;
    }

    //PLAY MUSIC FROM CLICK PLAY BUTTON
    private void resumeOrStart() {
        this.disposables.c();
        if (controller.getStage() == 1)
            this.startPlayingLessons();
        else if (controller.getStage() == 0)
            this.playFromPosition();
    }

    private void playFromPosition() {
        this.state.a_(1);
        this.startTimeMs = System.currentTimeMillis() - this.position + x;

        if (controller.getStage() == 0) {
            this.startTimer(this.position, x);
        }

        this.disposables.a(this.notes.b(io.reactivex.g.a_2.c())
                .b(x, TimeUnit.MILLISECONDS)
                .a((h<MidiNote>) (note) -> note.getStartTime() >= this.millisToTicks(this.position))
                .a((f<MidiNote, n<MidiNote>>) (note) -> k.a(note)
                        .b(this.delayUntil(note.getStartTime(), this.startTimeMs), TimeUnit.MILLISECONDS, io.reactivex.g.a_2.c()))
                .b((h<MidiNote>) (note) -> this.isPlaying())
                .a(io.reactivex.a.b.a_2.a())
                .a(this::playNote, logError("MidiPlayer.play: "), this::onPlaybackComplete));
    }

    private void onPlaybackComplete() {
        if (this.state.b() != 2) this.reset();
    }

    private void startTimer(long position, long x) {
        long startedAt = x + (position % 1000);
        long secondsAt = (position + startedAt) / 1000;


        this.disposables.a(k.a(startedAt, 1000, TimeUnit.MILLISECONDS)
                .b((h<Long>) (longint) -> this.isPlaying())
                .d((s) -> s + secondsAt)
                .a(io.reactivex.a.b.a_2.a())
                .a(PositionConsumer.create(this.listener), logError("MidiPlayer.startTimer: ")));
    }

    private void playNote(MidiNote n) {
        this.position = this.ticksToMillis((double) n.getStartTime());
        this.listener.onNotePlayed(n);
        controller.handleNote(n);
    }

    private long ticksToMillis(double ticks) {
        return (long) (ticks / this.playbackSpeed);
    }

    private double millisToTicks(long millis) {
        return (double) millis * playbackSpeed;
    }

    private int delayUntil(int ticks, long startTime) {
        return (int) (ticksToMillis((double) ticks) + startTime - System.currentTimeMillis());
    }

    public boolean isPlaying() {
        return this.state.b() == 1;
    }

    // region Public player API
    public void stop() {
        this.reset();
    }
    // endregion

    // region Play control/listener
    public k<Integer> getState() {
        return this.state;
    }

    public io.reactivex.b.b bindStateChanges(k<Object> playClicks) {
        return playClicks
                .d((o) -> this.state.b())
                .b((s) -> {
                    this.dispatchState(s);
                });
    }

    private void dispatchState(int s) {
        if (controller.getStage() == 2) {
            controller.onPlayClicked();
        } else {
            this.handleState(s);
        }
    }

    private void handleState(int s) {
        switch (s) {
            case 0:
                this.scanNoteRange();
            case 2:
                if (this.notes == null) {
                    controller.reset();
                } else {
                    this.resumeOrStart();
                }
                break;
            case 1:
                if (controller.getStage() == 1) {
                    controller.pause();
                } else {
                    this.state.a_(2);
                }
                break;
        }
    }

    public void reset() {
        if (this.state.b() != 0) {
            this.state.a_(0);
            this.disposables.c();
            this.position = 0;
            this.listener.onPositionChanged(this.position);
        }
    }
// endregion

    // region Setup
    public io.reactivex.b.b bindKeyEvents(b<KeyNoteData> onKey) {
        this.keyEvents = onKey;
        return this.keyEvents
                .a((h<KeyNoteData>) KeyNoteData::isNotUpAction)
                .a((h<KeyNoteData>) KeyNoteData::isCorrect)
                .b(this::forwardKeyPress);
    }

    private void forwardKeyPress(KeyNoteData key) {
        this.controller.handleNote(key.getMidi());
    }

    public void setNotes(List<MidiNote> notes) {
        this.song = new GameSongScore(notes);
        this.playbackSpeed = 1.0;
        this.notes = k.a(notes)
                .a((note1, note2) -> Integer.compare(note1.getStartTime(), note2.getStartTime()));
    }

    public void setSongData(MidiSongData data) {
        this.song = new GameSongScore(data);
    }

    public void pause() {
        controller.pause();
    }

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

    public void refreshState() {
        this.handleState(this.state.b());
    }
}
