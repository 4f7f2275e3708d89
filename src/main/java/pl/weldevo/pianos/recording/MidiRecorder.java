package pl.weldevo.pianos.recording;

import android.util.Pair;

import io.reactivex.b.b;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.util.LanguageUtils;

public class MidiRecorder {

    private final io.reactivex.b.a_2 disposables = new io.reactivex.b.a_2();
    private final MidiRecorderListener listener;
    private final GameController player;

    // 0 = idle, 1 = recording
    private io.reactivex.h.a_2<Integer> state = io.reactivex.h.a_2.d(0);
    private boolean noteWasPressed;

    public MidiRecorder(MidiRecorderListener listener, GameController player) {
        this.listener = listener;
        this.player = player;
    }

    public b subscribeToState(io.reactivex.k<Object> clickStateObservable) {
        return clickStateObservable
                .d(x -> state.b())
                .b((Integer status) -> handleState(status));
    }

    private void handleState(int status) {

        if (player.getMode() == 2) {
            // toggles recording on each click
            switch (status) {
                case 0:
                    startRecording();
                    break;
                case 1:
                    state.a_(0);
                    if (!noteWasPressed) {
                        player.onNothingRecorded();
                    }
                    break;
                default:
                    break;
            }
        } else if (player.getMode() == 1) {
            player.handleRecordClickInAlternateMode();

        } else {
            player.handleRecordClickInOtherMode();
        }
    }

    public void startRecording() {
        long recordingStartTimeNs = System.currentTimeMillis();

        disposables.c();

        io.reactivex.k<KeyNoteData> e = listener.keyEvents().e();

        noteWasPressed = false;
        disposables.a(e.f().a(x -> noteWasPressed = true));

        // collects every key pressed while recording into a list of notes timed from the start
        disposables.a(io.reactivex.k.a(e, state, Pair::create)
                .b((Pair pair) -> isRecording())
                .d(pair -> new MidiNote((int) (System.currentTimeMillis() - recordingStartTimeNs), 0,
                        ((KeyNoteData) pair.first).getMidi(), 1000))
                .j()
                .a(
                        this::saveNotes,
                        LanguageUtils.logError("MidiRecorder.startRecording: ")));

        state.a_(1);
        startCountdown();
    }

    private void startCountdown() {
        disposables.a(
                io.reactivex.k.a(0L, 1L, TimeUnit.SECONDS)
                        .b((Long time) -> isRecording())
                        .a(io.reactivex.a.b.a_2.a())
                        .a(RecordingTickConsumer.create(listener),
                                LanguageUtils.logError("MidiRecorder.startRecording: ")));
    }

    private void saveNotes(List<MidiNote> midiNotes) {
        disposables.c();

        if (midiNotes.size() > 0) {
            player.saveRecording(midiNotes);
            state.a_(0);
            listener.onRecordingStopped();
        }
    }

    public boolean isRecording() {
        return state.b() == 1;
    }

    public void stopRecording() {
        state.a_(0);
        listener.onRecordingStopped();

        if (!noteWasPressed) {
            player.onNothingRecorded();
        }
    }

    public void discardRecording() {
        disposables.c();
        state.a_(0);
    }
}
