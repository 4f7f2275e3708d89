package pl.weldevo.pianos.recording;

import pl.weldevo.pianos.keyboard.KeyNoteData;

public interface MidiRecorderListener {
    void onTick(long time);
    io.reactivex.Observable<KeyNoteData> keyEvents();
    void onRecordingStopped();
}
