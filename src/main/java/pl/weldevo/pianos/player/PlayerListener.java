/*
 * Callbacks through which the player reports played and upcoming notes, score changes, the note
 * range and playback position.
 */
package pl.weldevo.pianos.player;

import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianos.midi.MidiNote;

public interface PlayerListener {
    void onNotePlayed(MidiNote noteHit);

    void onNoteToHit(MidiNote noteToHit);

    void onScoreChanged(GameSongScore songScore);

    void onNoteRange(int lowest, int highest);

    void onPositionChanged(long position);
}
