/*
 * Checks GameSongScore's star rule. Clicks on keys flagged as good lesson keys count as correct,
 * and clicks on plain keys count as wrong. The score starts at three stars, loses one per wrong
 * press and stops at zero, however many presses were correct: 3 correct and 2 wrong give 1, and 0
 * correct and 7 wrong give 0.
 */
package pl.weldevo.pianos.game;

import org.junit.Test;

import pl.weldevo.pianos.keyboard.KeyNoteData;

import static org.junit.Assert.assertEquals;

public class GameSongScoreTest {

    private static int stars(int good, int wrong) {
        GameSongScore score = new GameSongScore();
        KeyNoteData goodKey = new KeyNoteData();
        goodKey.setGoodLessonsKey(true);
        for (int i = 0; i < good; i++) score.recordClick(goodKey);
        for (int i = 0; i < wrong; i++) score.recordClick(new KeyNoteData());
        score.calculateStars();
        return score.getStars();
    }

    @Test
    public void threeStarsLessOnePerWrongPressNeverBelowZero() {
        assertEquals(3, stars(14, 0));
        assertEquals(2, stars(14, 1));
        assertEquals(1, stars(3, 2));
        assertEquals(0, stars(14, 3));
        assertEquals(0, stars(0, 7));
    }
}
