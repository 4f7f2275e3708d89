package pl.weldevo.pianos.midi;

import io.realm.RealmObject;

/**
 * One note: start time (ticks in a MIDI file, milliseconds in a recording), channel, MIDI note number
 * and duration. Kept in Realm lists and written to JSON by Gson, so the field names are part of the format.
 */
public class MidiNote extends RealmObject {
    /**
     * Sharps only, indexed by midi % 12 with C at 0.
     */
    private static final String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private int startTime;
    private int channel;
    private int noteNumber;
    private int duration;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public MidiNote() {
    }

    public MidiNote(int startTime, int channel, int noteNumber, int duration) {
        this.startTime = startTime;
        this.channel = channel;
        this.noteNumber = noteNumber;
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getNoteNumber() {
        return noteNumber;
    }

    /** Note name with octave for a MIDI number 0-127, e.g. 60 is "C4" and 61 is "C#4". */
    public static String getName(int midi) {
        // midi / 12 - 1 puts C4 at 60: 60 / 12 - 1 = 4. A negative number gives a negative index
        // and throws.
        return NAMES[midi % 12] + (midi / 12 - 1);
    }
}
