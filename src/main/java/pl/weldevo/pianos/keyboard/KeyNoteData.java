/*
 * Carries the data for one key. Gson fills the exposed id, note label, MIDI number and a 0/1 white
 * flag from JSON, while the unexposed flags hold runtime state that PianoKeyView sets before each
 * event it emits. Because the same instance is emitted on both press and release, subscribers must
 * read upAction, correct and the good-lesson flag at the moment of emission.
 */
package pl.weldevo.pianos.keyboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the midi note information for a note name and label
 */
public class KeyNoteData {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("note")
    private String note;

    @Expose
    @SerializedName("midi")
    private int midi;

    /**
     * Stored as an int; isWhiteKey treats only 1 as white, so 0 or any other value gives a black
     * key.
     */
    @Expose
    @SerializedName("is_white")
    private int isWhite;

    private boolean correct;

    /**
     * False until the first release; PianoKeyView sets it to false on press and to true on
     * release.
     */
    private boolean upAction = false;
    /**
     * Set by pressNote through setNoteDown and cleared by resetKey; it decides which keys survive
     * scrolling off screen and which drawable mode 1 shows.
     */
    private boolean isGoodLessonsKey;

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public String getNote() {
        return note;
    }

    public int getMidi() {
        return midi;
    }

    public boolean isWhiteKey() {
        return isWhite == 1;
    }

    public boolean isUpAction() {
        return upAction;
    }

    public void setUpAction(boolean upAction) {
        this.upAction = upAction;
    }

    public boolean isNotUpAction() {
        return !isUpAction();
    }

    public boolean isGoodLesson() {
        return isGoodLessonsKey;
    }

    public void setGoodLessonsKey(boolean isGoodLessonsKey) {
        this.isGoodLessonsKey = isGoodLessonsKey;
    }

    @Override
    public String toString() {
        return "KeyNoteData{" +
                "id=" + id +
                ", note='" + note + '\'' +
                ", midi=" + midi +
                ", isWhite=" + isWhite +
                ", upAction=" + upAction +
                ", isGoodLessonsKey=" + isGoodLessonsKey +
                '}';
    }
}
