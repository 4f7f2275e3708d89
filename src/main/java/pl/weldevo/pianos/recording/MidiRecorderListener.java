/*
 * Host callbacks for MidiRecorder: key presses to record, countdown ticks, and recording stop.
 */
package pl.weldevo.pianos.recording;

import io.reactivex.Observable;

import pl.weldevo.pianos.keyboard.KeyNoteData;

public interface MidiRecorderListener {
    void onTick(long time);
    Observable<KeyNoteData> keyEvents();
    void onRecordingStopped();
}
