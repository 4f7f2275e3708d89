/*
 * Records key presses as timed MIDI notes and toggles recording from clicks. A BehaviorSubject
 * holds 0 for idle or 1 for recording. startRecording subscribes to key events and to a one-second
 * countdown, and both end once the state leaves 1. The collected notes then go to the controller's
 * save dialog, or the controller is reset if no key was pressed. All subscriptions share one
 * CompositeDisposable.
 */
package pl.weldevo.pianos.recording;

import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.util.LanguageUtils;

public class MidiRecorder {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MidiRecorderListener listener;
    private final GameController controller;

    // 0 = idle, 1 = recording
    private BehaviorSubject<Integer> state = BehaviorSubject.createDefault(0);
    private boolean noteWasPressed;

    public MidiRecorder(MidiRecorderListener listener, GameController controller) {
        this.listener = listener;
        this.controller = controller;
    }

    /**
     * Each click is mapped to the state at that moment, so handleState sees the value from before
     * the click acts.
     */
    public Disposable subscribeToState(Observable<Object> clickStateObservable) {
        return clickStateObservable
                .map(x -> state.getValue())
                .subscribe((Integer status) -> handleState(status));
    }

    private void handleState(int status) {

        // A click toggles recording only in stage 2. In stage 1 it cancels through the controller,
        // and in any other stage it finishes playing.
        if (controller.getStage() == 2) {
            // toggles recording on each click
            switch (status) {
                case 0:
                    startRecording();
                    break;
                case 1:
                    // Setting the state to 0 makes combineLatest emit one more pair, which fails
                    // takeWhile and completes the stream, so toList hands the notes to saveNotes.
                    // If no key was pressed, combineLatest never emitted and no list arrives, so
                    // the reset below is what follows.
                    state.onNext(0);
                    if (!noteWasPressed) {
                        controller.reset();
                    }
                    break;
                default:
                    break;
            }
        } else if (controller.getStage() == 1) {
            controller.onCancelClicked();

        } else {
            controller.finishPlaying();
        }
    }

    public void startRecording() {
        long recordingStartTimeMs = System.currentTimeMillis();

        // clear disposes the previous recording's streams but keeps the container usable for the
        // adds below.
        disposables.clear();

        // share lets firstElement and the note stream use one upstream subscription to the key
        // events.
        Observable<KeyNoteData> keyEvents = listener.keyEvents().share();

        noteWasPressed = false;
        // This flag is read when recording stops to decide whether the controller is reset.
        disposables.add(keyEvents.firstElement().subscribe(x -> noteWasPressed = true));

        // collects every key pressed while recording into a list of notes timed from the start
        disposables.add(Observable.combineLatest(keyEvents, state, Pair::create)
                .takeWhile(pair -> isRecording())
                .map(pair -> new MidiNote((int) (System.currentTimeMillis() - recordingStartTimeMs), 0,
                        pair.first.getMidi(), 1000))
                .toList()
                .subscribe(
                        this::saveNotes,
                        LanguageUtils.logError("MidiRecorder.startRecording: ")));

        // The state is switched only after both subscriptions exist. The state's initial 0 has no
        // key to pair with, so it produces no note.
        state.onNext(1);
        startCountdown();
    }

    private void startCountdown() {
        disposables.add(
                Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .takeWhile((Long time) -> isRecording())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(RecordingTickConsumer.create(listener),
                                LanguageUtils.logError("MidiRecorder.startRecording: ")));
    }

    /**
     * The countdown, if still active, is disposed here too.
     */
    private void saveNotes(List<MidiNote> midiNotes) {
        disposables.clear();

        if (midiNotes.size() > 0) {
            controller.showSaveDialog(midiNotes);
            state.onNext(0);
            listener.onRecordingStopped();
        }
    }

    public boolean isRecording() {
        return state.getValue() == 1;
    }

    public void stopRecording() {
        state.onNext(0);
        listener.onRecordingStopped();

        if (!noteWasPressed) {
            controller.reset();
        }
    }

    /**
     * Clearing before the state change disposes the note stream first, so it never completes and
     * saveNotes is not called.
     */
    public void discardRecording() {
        disposables.clear();
        state.onNext(0);
    }
}
