/*
 * Tallies one play-through. The note-list constructor marks a free-play score, and the
 * MidiSongData constructor marks a lesson score and keeps the song's id and note count.
 * recordClick counts each key as good or wrong according to KeyNoteData.isGoodLesson, and
 * calculateStars turns the wrong count into stars. reset clears only the click counts. The
 * no-argument constructor leaves every field zero or false.
 */
package pl.weldevo.pianos.game;

import java.util.List;

import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.MidiSongData;

public class GameSongScore {
    private int midiSongDataId;
    private int notesLength;
    private int goodClicks;
    private int wrongClicks;
    private int stars;
    private boolean lessonsScore;

    public GameSongScore(List<MidiNote> noteList) {
        notesLength = noteList.size();
        lessonsScore = false;

    }

    public GameSongScore() {

    }

    public GameSongScore(MidiSongData song) {
        midiSongDataId = song.getId();
        notesLength = song.getLengthNotes();
        lessonsScore = true;

    }

    public boolean isLessonsScore() {
        return lessonsScore;
    }

    public int getStars() {
        return stars;
    }

    public int getMidiSongDataId() {
        return midiSongDataId;
    }

    public int getNotesLength() {
        return notesLength;
    }

    public int getGoodClicks() {
        return goodClicks;
    }

    public int getWrongClicks() {
        return wrongClicks;
    }

    public void recordClick(KeyNoteData key) {
        if (key.isGoodLesson()) {
            // Clicks are not capped, so goodClicks may exceed notesLength.
            goodClicks++;
        } else {
            wrongClicks++;
        }
    }

    public void reset() {
        // stars keeps its old value until calculateStars runs again.
        goodClicks = 0;
        wrongClicks = 0;
    }


    // Three stars minus one per wrong click, never below zero
    public void calculateStars() {

        // Example: 0 wrong clicks give 3 stars, 2 give 1, and 5 give 0.
        stars = Math.max(0, 3 - wrongClicks);
    }

    @Override
    public String toString() {
        return "GameSongScore{" +
                "midiSongDataId=" + midiSongDataId +
                ", midiSongNotesLength=" + notesLength +
                ", userGoodClicks=" + goodClicks +
                ", userWrongClicks=" + wrongClicks +
                ", starsScore=" + stars +
                ", isLessonsScore=" + lessonsScore +
                '}';
    }
}
