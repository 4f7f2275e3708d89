package pl.weldevo.pianos.recording;

import io.reactivex.functions.Consumer;

final class RecordingTickConsumer implements Consumer {

    private final MidiRecorderListener recorder;

    private RecordingTickConsumer(MidiRecorderListener recorder) {
        this.recorder = recorder;
    }

    static Consumer create(MidiRecorderListener recorder) {
        return new RecordingTickConsumer(recorder);
    }

    @Override
    public void accept(Object time) throws Exception {
        recorder.onTick((Long) time);
    }
}
