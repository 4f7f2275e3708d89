/*
 * Checks that getFullName joins composer and title in the language asked for, with English as the
 * fallback, and ends with the length as minutes and seconds. Polish is used for "pl". Russian
 * texts are set, but "ru" still gives the English name. 75 seconds gives 01:15, appended with no
 * space.
 */
package pl.weldevo.pianos.repository;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MidiSongDataTest {

    @Test
    public void fullNameFollowsTheLanguageEnglishOtherwise() {
        MidiSongData song = new MidiSongData();
        song.setComposerEn("Traditional");
        song.setTitleEn("Frere Jacques");
        song.setComposerPl("Tradycyjna");
        song.setTitlePl("Panie Janie");
        song.setComposerRu("Narodnaya");
        song.setTitleRu("Brat Ivan");
        song.setLengthSeconds(75);
        assertEquals("Tradycyjna - Panie Janie(01:15)", song.getFullName("pl"));
        assertEquals("Traditional - Frere Jacques(01:15)", song.getFullName("en"));
        assertEquals("Traditional - Frere Jacques(01:15)", song.getFullName("ru"));
    }
}
