/*
 * Adapts MidiRecorder's countdown to its listener. Each tick index is passed to onTick on the main
 * thread, starting at 0 when recording begins and then once per second.
 */
package pl.weldevo.pianos.recording;

import io.reactivex.functions.Consumer;

final class RecordingTickConsumer implements Consumer<Long> {

    private final MidiRecorderListener listener;

    private RecordingTickConsumer(MidiRecorderListener listener) {
        this.listener = listener;
    }

    static Consumer<Long> create(MidiRecorderListener listener) {
        return new RecordingTickConsumer(listener);
    }

    @Override
    public void accept(Long time) throws Exception {
        listener.onTick(time);
    }
}
