package pl.weldevo.pianos.midi;

import java.util.Collections;
import java.util.List;

/** One track of a MIDI file: its notes in start order. */
public class MidiTrack {
    private final List<MidiNote> notes;

    MidiTrack(List<MidiNote> notes) {
        // Wraps without copying, so the list passed in must not be changed afterwards.
        this.notes = Collections.unmodifiableList(notes);
    }

    public List<MidiNote> getNotes() {
        return notes;
    }
}
