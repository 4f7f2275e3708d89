package pl.weldevo.pianos.midi;

/** Thrown when a MIDI file cannot be read: bad, truncated or unsupported data. */
public class MidiFileException extends Exception {
    /**
     * When MidiFile builds it, the message already starts with the file path.
     */
    public MidiFileException(String message) {
        super(message);
    }
}
