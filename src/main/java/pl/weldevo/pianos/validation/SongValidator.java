/*
 * Accepts every song: isValid returns true for any argument, null included.
 */
package pl.weldevo.pianos.validation;

import pl.weldevo.pianos.repository.MidiSongData;

public class SongValidator {

    public static boolean isValid(MidiSongData midiSongData) {
        return true;
    }
}
