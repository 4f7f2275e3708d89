package pl.weldevo.pianos.recording;

import io.reactivex.c.e;

final class RecordingTickConsumer implements e {

    private final MidiRecorderListener recorder;

    private RecordingTickConsumer(MidiRecorderListener recorder) {
        this.recorder = recorder;
    }

    static e create(MidiRecorderListener recorder) {
        return new RecordingTickConsumer(recorder);
    }

    @Override
    public void accept(Object time) throws Exception {
        recorder.onTick((Long) time);
    }
}
