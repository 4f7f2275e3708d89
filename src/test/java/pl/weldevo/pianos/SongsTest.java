/*
 * Tests the playlist, listen mode and learn mode of PianoActivity using the songs from Host's
 * server. Each test starts the piano, opens the playlist with the folders button and picks a song.
 * It then checks the status bar text, which key is lit, and how often each note's sound resource
 * played. Loading and playback run against real time, so the helpers poll with waitFor and sleep
 * briefly between taps. The end-of-song dialog is reached as the most recently added fragment.
 */
package pl.weldevo.pianos;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.realm.Realm;
import pl.weldevo.pianos.keyboard.KeyboardView;
import pl.weldevo.pianos.keyboard.PianoKeyView;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianos.repository.MidiSongData;
import pl.weldevo.pianos.repository.Utils;
import pl.weldevo.pianounicorn.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class SongsTest {
    /**
     * The title the first test's rows and the status bar print for this song.
     */
    private static final String TWINKLE = "Twinkle Twinkle Little Star";
    private PianoActivity piano;

    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    /**
     * Polls with Host.idle(10) for up to 10 s of wall time, then asserts once more, so a timeout
     * fails with the condition false.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) Host.idle(10);
        assertTrue(condition.call());
    }

    private static String text(View view) {
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Joins the two status texts with a space, for example "00:00/00:16 Ode to Joy" or "Notes:
     * 01/14 ..." in learn mode. A missing view prints as null.
     */
    private String bar() {
        return text(piano.findViewById(R.id.playerStatusFirstTextView)) + " "
                + text(piano.findViewById(R.id.playerStatusSecondTextView));
    }

    /**
     * Returns the playlist ListView if it is showing after the click, or null, which callers use
     * to tell that the list closed.
     */
    private ListView click(int id) throws Exception {
        piano.findViewById(id).performClick();
        Host.idle(100);
        return piano.findViewById(R.id.playlistListView);
    }

    // the key of that midi number; for 0 the lit one (the next note to play)
    private PianoKeyView key(int midi) {
        ViewGroup keys = (ViewGroup) ((ViewGroup) piano.findViewById(R.id.keyboardView)).getChildAt(0);
        for (int i = 0; i < keys.getChildCount(); i++) {
            PianoKeyView key = (PianoKeyView) keys.getChildAt(i);
            // Learn mode marks the next note's key with isGoodLesson. For midi 0 this returns the
            // first marked key, or null when none is marked.
            if (midi == 0 ? key.getKeyNoteData().isGoodLesson() : key.getKeyNoteData().getMidi() == midi) return key;
        }
        return null;
    }

    private static boolean lit(PianoKeyView key) {
        // A key counts as lit only when its background is the very object held in its private
        // onDrawable field.
        return key != null && key.getBackground() == ReflectionHelpers.getField(key, "onDrawable");
    }

    private void tap(PianoKeyView key) throws Exception {
        KeyboardView keyboard = piano.findViewById(R.id.keyboardView);
        // Waits 60 ms of real time, then sends a down and an up at the centre of the key's touch
        // area.
        Thread.sleep(60);
        float x = key.getTouchArea().centerX() - keyboard.getScrollX(), y = key.getTouchArea().centerY();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Gives the looper 150 ms to run whatever the tap queued.
        Host.idle(150);
    }

    private int played(int midi) {
        // Counts the plays, since the pool was last cleared, of the resource that Host maps to
        // this MIDI number.
        return shadowOf(Host.soundPool()).getResourcePlaybacks(Host.resId(midi, piano)).size();
    }

    private View dialog(int view) {
        List<Fragment> shown = piano.getSupportFragmentManager().getFragments();
        // Takes the last fragment in the manager's list, the one most recently added, and looks up
        // a view inside it.
        return shown.get(shown.size() - 1).getView().findViewById(view);
    }

    private static void assertTwoStars(LinearLayout stars) {
        for (int i = 0; i < 3; i++) {
            // The first two images must come from loadtracks_star_2 and the third from
            // loadtracks_star_1, which is how a two-star score is shown.
            assertEquals(i < 2 ? R.drawable.loadtracks_star_2 : R.drawable.loadtracks_star_1,
                    shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playlistListsTheSongsAndTheChosenOneStays() throws Exception {
        piano = Host.startPiano();
        Realm realm = Realm.getDefaultInstance();
        // Cloud songs arrive from the server asynchronously. Once song 2 exists it is added to the
        // user list, and a two-note user song called Mine is created.
        waitFor(() -> realm.where(CloudSongData.class).equalTo("id", 2).findFirst() != null);
        PianoApplication.getInstance().getRepositoryModule()
                .addSongToUserList(realm.where(CloudSongData.class).equalTo("id", 2).findFirst());
        Utils.createNewUserFile(Arrays.asList(new MidiNote(0, 0, 60, 9), new MidiNote(2500, 0, 62, 9)), realm, "Mine");

        ListView list = click(R.id.foldersButton);
        // Expected order: the user song, then the added cloud song, then the built-in songs. Row 3
        // has no playlistTextView, so text() yields null for it.
        String[] rows = {"Mine(00:03)", "Jingle Bells(00:13)", "Traditional - " + TWINKLE + "(00:10)", null,
                "Ludwig van Beethoven - Ode to Joy(00:16)", "Traditional - Frere Jacques(00:17)"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], text(list.getAdapter().getView(i, null, list).findViewById(R.id.playlistTextView)));
        }
        // Choosing row 4 must close the list and load Ode to Joy into the status bar.
        list.performItemClick(null, 4, 0);
        Host.idle(100);
        assertNull(piano.findViewById(R.id.playlistListView));
        assertEquals("00:00/00:16 Ode to Joy", bar());

        // A second activity built directly must show the same song, so the choice outlives the
        // activity.
        piano = Robolectric.buildActivity(PianoActivity.class).setup().get(); // the app starts again
        Host.idle(100);
        assertEquals("00:00/00:16 Ode to Joy", bar());
    }

    @Test
    public void listenPlaysTheNotesPausesAndStops() throws Exception {
        piano = Host.startPiano();
        click(R.id.foldersButton).performItemClick(null, 0, 0);
        click(R.id.playButton); // C4 C4 G4 G4 A4 A4 ..., 600 ms each
        // Both C4 notes come before G4, so by the time 67 has sounded, 60 must have played exactly
        // twice.
        waitFor(() -> played(60) >= 1);
        assertTrue(lit(key(60)));
        waitFor(() -> played(67) >= 1 && bar().matches("00:0[1-9]/00:10 " + TWINKLE));
        assertEquals(2, played(60));

        click(R.id.playButton);
        // While paused, the time text stays frozen, and 1.5 s later neither G4 nor A4 has sounded.
        String paused = bar();
        shadowOf(Host.soundPool()).clearPlayed();
        Host.idle(1500);
        assertEquals(0, played(67) + played(69));
        assertEquals(paused, bar());
        // goes on from there: the two C4 of the start are not played again
        click(R.id.playButton);
        waitFor(() -> played(69) > 0);
        assertEquals(0, played(60));

        click(R.id.stopButton);
        // Stop resets the clock to 00:00 but keeps the song loaded.
        assertEquals("00:00/00:10 " + TWINKLE, bar());
    }

    @Test
    public void learnLightsTheNextNoteCountsAndKeepsTheStars() throws Exception {
        piano = Host.startPiano();
        click(R.id.foldersButton).performItemClick(null, 0, 0);
        click(R.id.learnToPlay);
        // Learn mode lights the song's first note, C4, as the next key.
        assertTrue(lit(key(60)) && key(60) == key(0));
        // A wrong press on D4 comes first. Only the press on the lit key advances the counter to
        // 01 of 14.
        tap(key(62));
        tap(key(0));
        assertEquals("Notes: 01/14 " + TWINKLE, bar());
        // The other 13 notes are each tapped once lit. One wrong press in all must leave two
        // stars, as the GameSongScore rule gives.
        for (int i = 1; i < 14; i++) {
            waitFor(() -> lit(key(0))); // the released key went dark, the next one is lit
            Host.idle(100);
            tap(key(0));
        }
        // The end of the song plays the resource for 110 once. After a further 600 ms, 109 has
        // played once and 111 not at all.
        waitFor(() -> played(110) == 1);
        Host.idle(600);
        assertEquals(1, played(109));
        assertEquals(0, played(111));
        // The two stars appear in the dialog, are stored as the song's best score in Realm, and
        // remain on the playlist row after the dialog's first button closes it.
        assertTwoStars((LinearLayout) dialog(R.id.starsLayout));
        assertEquals(2, Realm.getDefaultInstance().where(MidiSongData.class).findFirst().getBestStarsScore());
        dialog(R.id.firstButton).performClick();
        ListView list = click(R.id.foldersButton);
        assertTwoStars(list.getAdapter().getView(0, null, list).findViewById(R.id.starsLayout));

        list.performItemClick(null, 0, 0);
        click(R.id.learnToPlay);
        click(R.id.stopButton);
        assertTrue(lit(key(60))); // asks first
        // Confirming with the second button ends the lesson, so afterwards no key is marked as the
        // next note.
        dialog(R.id.secondButton).performClick();
        Host.idle(100);
        assertNull(key(0));
    }
}
