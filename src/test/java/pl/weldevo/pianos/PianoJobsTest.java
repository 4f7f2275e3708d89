/*
 * Drives PianoActivity through real touch events, clicks and spinner choices under Robolectric,
 * then checks which sound resources played, key backgrounds, scroll positions and stored
 * preferences. Each test gets a fresh activity from Host.startPiano and its KeyboardView. The
 * helpers build multi-pointer MotionEvents in the keyboard's own coordinates, click views, and
 * advance the main looper's clock so animations finish. Real draw traversals are switched on
 * before each test and off after it, because ShadowView keeps that flag in static state.
 */
package pl.weldevo.pianos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import pl.weldevo.pianos.keyboard.KeyboardView;
import pl.weldevo.pianos.keyboard.PianoKeyView;
import pl.weldevo.pianos.repository.MidiSongData;
import pl.weldevo.pianos.settings.SettingsAdapter;
import pl.weldevo.pianounicorn.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play keys, move the keyboard, settings — through PianoActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class PianoJobsTest {

    /**
     * Replaced before every test. The language test gets the recreated activity as a separate
     * local, so this field keeps pointing at the destroyed instance.
     */
    private PianoActivity piano;
    /**
     * Its first child is the RelativeLayout holding every PianoKeyView, and its scrollX is the
     * value that the arrow and slider checks measure.
     */
    private KeyboardView keyboard;

    /**
     * Calls baseUrl on Host's shared songs server once per class, before any activity starts, as
     * every test class in this package does.
     */
    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    @Before
    public void start() throws Exception {
        // a device draws every frame: smooth scrolls advance in computeScroll()
        ShadowView.setUseRealDrawTraversals(true);
        piano = Host.startPiano();
        keyboard = piano.findViewById(R.id.keyboardView);
    }

    @After
    public void stopDrawing() {
        // Resets the static shadow flag so that classes run later draw the way Robolectric does by
        // default.
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void touchingKeysPlaysThemAndShowsThemPressed() throws Exception {
        // MIDI 60 and 61 are C4 and C#4. Their released backgrounds are kept so that the pressed
        // and released states can later be compared by object identity.
        PianoKeyView c4 = key(keyboard, 60);
        PianoKeyView cSharp4 = key(keyboard, 61);
        Drawable c4Off = c4.getBackground();
        Drawable cSharp4Off = cSharp4.getBackground();
        // Drops any sounds played while the activity started, so the checks below see only this
        // test's presses.
        ShadowSoundPool sounds = shadowOf(Host.soundPool());
        sounds.clearPlayed();
        // first finger low on C4, second finger on C#4 (upper part of the keyboard)
        float[][] fingers = {{x(c4), keyboard.getHeight() * 0.9f}, {x(cSharp4), keyboard.getHeight() * 0.2f}};
        // Only the first pointer is sent (count 1), so C4 must sound and show pressed while C#4
        // stays silent.
        touch(MotionEvent.ACTION_DOWN, fingers, 1);
        assertTrue(sounds.wasResourcePlayed(Host.resId(60, piano)));
        assertNotSame(c4Off, c4.getBackground());
        assertFalse(sounds.wasResourcePlayed(Host.resId(61, piano)));

        // Pointer index 1 is packed into the action bits, so this event is the second finger going
        // down. Both pointers are included, and C4 must stay pressed.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 2);
        assertTrue(sounds.wasResourcePlayed(Host.resId(61, piano)));
        assertNotSame(cSharp4Off, cSharp4.getBackground());
        assertNotSame(c4Off, c4.getBackground());

        // Lifting pointer 1 must give C#4 back its exact original Drawable, while C4 keeps its
        // pressed one.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 2);
        assertSame(cSharp4Off, cSharp4.getBackground());
        assertNotSame(c4Off, c4.getBackground());
        touch(MotionEvent.ACTION_UP, fingers, 1);
        assertSame(c4Off, c4.getBackground());
        // C4 is also part of the pointer-down and pointer-up events, yet it must have played
        // exactly once.
        assertEquals(1, sounds.getResourcePlaybacks(Host.resId(60, piano)).size());
    }

    @Test
    public void arrowsAndSliderMoveTheKeyboardBetweenItsEnds() throws Exception {
        // Positions are checked in whole widths of key 60. end is the largest scrollX, the key
        // row's width minus the visible width.
        int keyWidth = key(keyboard, 60).getWidth();
        int end = keyboard.getChildAt(0).getWidth() - keyboard.getWidth();
        ShadowSoundPool sounds = shadowOf(Host.soundPool());
        // Each row holds a button id, the expected move in keys, and the MIDI number whose sound
        // the click must play: 17 for the single-step arrows and 20 for the fast ones.
        int[][] arrows = {{R.id.miniPianoRight, 1, 17}, {R.id.miniPianoRightFast, 7, 20},
                {R.id.miniPianoLeft, -1, 17}, {R.id.miniPianoLeftFast, -7, 20}};
        for (int[] arrow : arrows) {
            int before = keyboard.getScrollX();
            sounds.clearPlayed();
            click(arrow[0]);
            // Integer division floors any partial offset before the move is added. With key width
            // w and scrollX starting at 0, the four rows give w, 8w, 7w and then 0.
            assertEquals((before / keyWidth + arrow[1]) * keyWidth, keyboard.getScrollX());
            assertTrue(sounds.wasResourcePlayed(Host.resId(arrow[2], piano)));
        }
        // The test expects eight fast steps right to stop at end, and one more single step not to
        // pass it. The same holds at 0 going left.
        for (int i = 0; i < 8; i++) click(R.id.miniPianoRightFast);
        assertEquals(end, keyboard.getScrollX());
        click(R.id.miniPianoRight);
        assertEquals(end, keyboard.getScrollX());
        for (int i = 0; i < 8; i++) click(R.id.miniPianoLeftFast);
        assertEquals(0, keyboard.getScrollX());
        click(R.id.miniPianoLeft);
        assertEquals(0, keyboard.getScrollX());

        // The mini-piano strip works as a slider. A touch at some x scrolls the keyboard to the
        // same fraction of end, and the thumb image is centred under the finger.
        View slider = piano.findViewById(R.id.miniPianoLayout);
        View thumb = piano.findViewById(R.id.shadowImage);
        long t = SystemClock.uptimeMillis();
        // A single-pointer down at the strip's middle, 5 px from its top. frames() then lets the
        // smooth scroll complete.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5, 0));
        frames();
        // A tolerance of one key width on both the scroll and the thumb centre.
        assertEquals(end / 2f, keyboard.getScrollX(), keyWidth);
        assertEquals(slider.getWidth() / 2f, thumb.getX() + thumb.getWidth() / 2f, keyWidth);
        // Dragging 40 px past either edge of the strip must clamp the scroll at end and at 0, with
        // the thumb at x 0.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, slider.getWidth() + 40f, 5, 0));
        frames();
        assertEquals(end, keyboard.getScrollX());
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -40f, 5, 0));
        frames();
        assertEquals(0, keyboard.getScrollX());
        assertEquals(0f, thumb.getX(), 0f);
    }

    @Test
    public void settingsChangeKeysPerScreenNoteNamesAndLanguage() throws Exception {
        // The settings button opens the panel and the menu image shows the list. The rows are read
        // as language, keys per screen and note names, in that order.
        click(R.id.settingsButton);
        click(R.id.settingsMenuImageView);
        ListView rows = piano.findViewById(R.id.settingsListView);
        Spinner language = rows.getChildAt(0).findViewById(R.id.settingElementSpinner);
        Spinner keysPerScreen = rows.getChildAt(1).findViewById(R.id.settingElementSpinner);
        Spinner noteNames = rows.getChildAt(2).findViewById(R.id.settingElementSpinner);
        assertEquals("14", keysPerScreen.getSelectedItem());

        // Chooses spinner index 6. The width then fits 16 keys of key 60's width, and the index
        // rather than the label is stored under KEY_PREFIX1.
        keysPerScreen.setSelection(6);
        frames();
        // All 88 keys are still built; only their size changes.
        assertEquals(88, ((RelativeLayout) keyboard.getChildAt(0)).getChildCount());
        assertEquals(16, keyboard.getWidth() / key(keyboard, 60).getWidth());
        assertEquals(6, prefs().getInt("KEY_PREFIX1", -1));

        // Renders key 60 before and after the note-names choice. Index 1 changes its pixels, and
        // going back to index 0 must give a bitmap identical to the first.
        Bitmap unlabelled = render(key(keyboard, 60));
        noteNames.setSelection(1);
        frames();
        assertFalse(unlabelled.sameAs(render(key(keyboard, 60))));
        assertEquals(1, prefs().getInt("KEY_PREFIX2", -1));
        noteNames.setSelection(0);
        frames();
        assertTrue(unlabelled.sameAs(render(key(keyboard, 60))));

        // Robolectric's activity shadow keeps its ActivityController in a private field. After the
        // recreation, get() on it returns the new instance.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(piano), "controller");
        // Language index 1 recreates the activity. The old instance ends destroyed, and the new
        // one resolves strings from Polish resources.
        language.setSelection(1);
        frames();
        PianoActivity recreated = (PianoActivity) controller.get();
        assertTrue(piano.isDestroyed());
        assertFalse(recreated.isFinishing());
        assertEquals("pl", recreated.getString(R.string.language_code));
        assertEquals("Ustawienia", ((TextView) recreated.findViewById(R.id.settingsTitleTextView)).getText().toString());
        KeyboardView rebuilt = recreated.findViewById(R.id.keyboardView);
        // The keys-per-screen choice made earlier survives the recreation.
        assertEquals(16, rebuilt.getWidth() / key(rebuilt, 60).getWidth());
        assertEquals("pl", prefs().getString("LANGUAGES_KEY", null));
        // The language spinner's index is stored under KEY_PREFIX0, next to the code under
        // LANGUAGES_KEY.
        assertEquals(1, prefs().getInt("KEY_PREFIX0", -1));
        // Song titles in Realm are looked up per language, so song 1 must return its Polish title
        // for the saved language.
        MidiSongData twinkle = PianoApplication.getInstance().getRepositoryModule().getRealm()
                .where(MidiSongData.class).equalTo(MidiSongData.ID, 1).findFirst();
        assertEquals("Migotliwa gwiazdka", twinkle.getTitle(SettingsAdapter.getSavedLanguage(recreated)));
    }

    /**
     * Linear search of the key row by MIDI number. It is static, so it takes the keyboard as a
     * parameter. It throws AssertionError naming the number when no key matches.
     */
    static PianoKeyView key(KeyboardView keyboard, int midi) {
        RelativeLayout keys = (RelativeLayout) keyboard.getChildAt(0);
        for (int i = 0; i < keys.getChildCount(); i++) {
            PianoKeyView key = (PianoKeyView) keys.getChildAt(i);
            if (key.getKeyNoteData().getMidi() == midi) return key;
        }
        throw new AssertionError("no key " + midi);
    }

    private float x(PianoKeyView key) {
        // Touch areas are in the key row's coordinates. Subtracting scrollX gives the KeyboardView
        // coordinates that dispatchTouchEvent expects.
        return key.getTouchArea().centerX() - keyboard.getScrollX();
    }

    /**
     * Sends the first count fingers in one event, with pointer ids 0 to count-1 following the
     * array order. Host.idle(50) then lets the touch handling run.
     */
    private void touch(int action, float[][] fingers, int count) throws Exception {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = fingers[i][0];
            at[i].y = fingers[i][1];
        }
        long t = SystemClock.uptimeMillis();
        // The arguments after the coordinates are metaState 0, buttonState 0, xPrecision and
        // yPrecision 1, and deviceId, edgeFlags, source and flags all 0.
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        Host.idle(50);
    }

    private void click(int id) {
        // performClick calls the listener directly. frames() then lets any scroll that the click
        // starts finish.
        piano.findViewById(id).performClick();
        frames();
    }

    /** Lets the clock run half a second of frames (smooth scrolls take 250 ms). */
    private static void frames() {
        // The main looper is paused in these tests, so nothing due runs until its clock is moved
        // on. This runs every message and frame due in the next 500 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The settings assertions all read from this file name.
        return piano.getSharedPreferences("SettingsManager", 0);
    }

    private static Bitmap render(View view) {
        // Draws the view offscreen at its laid-out size. Under native graphics mode the pixels are
        // really drawn, so sameAs compares actual output.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
