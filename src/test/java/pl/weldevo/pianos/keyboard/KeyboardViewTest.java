/*
 * Checks how the on-screen piano keyboard scrolls by whole white keys and which key a touch
 * presses, on a landscape screen of 800 by 400 dp. Each test starts the piano activity through
 * Host and reaches the keys as the children of the keyboard's first child. Touches are sent
 * straight to the keyboard view. A key counts as pressed when its background drawable stops being
 * the one it had at rest, or when its sound was played on the shadowed SoundPool.
 */
package pl.weldevo.pianos.keyboard;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import pl.weldevo.pianos.Host;
import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianounicorn.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class KeyboardViewTest {

    private PianoActivity piano;
    private KeyboardView keyboard;
    private RelativeLayout keys;

    /**
     * Every test class in this document makes this same Host.SERVER call before its tests run.
     */
    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    @Before
    public void start() throws Exception {
        piano = Host.startPiano();
        keyboard = piano.findViewById(R.id.keyboardView);
        // The keyboard's only child holds one PianoKeyView per key; the tests below cast each
        // child to PianoKeyView.
        keys = (RelativeLayout) keyboard.getChildAt(0);
    }

    @Test
    public void scrollByKeysStopsAtBothEnds() {
        // Integer division by the 52 white keys gives the width that one step of scrollByKeys
        // moves. The asserts below rely on each step being exactly this many pixels.
        int keyWidth = keys.getWidth() / 52;
        // This is the largest scroll: the keys' full width less the visible width. Scrolling is
        // expected to clamp here, just as it clamps at 0 on the left.
        int end = keys.getWidth() - keyboard.getWidth();
        // A step far past either end must clamp to the edge rather than overshoot.
        keyboard.scrollByKeys(-100, false);
        assertEquals(0, keyboard.getScrollX());
        keyboard.scrollByKeys(1, false);
        assertEquals(keyWidth, keyboard.getScrollX());
        keyboard.scrollByKeys(-5, false);
        assertEquals(0, keyboard.getScrollX());
        keyboard.scrollByKeys(100, false);
        assertEquals(end, keyboard.getScrollX());
        keyboard.scrollByKeys(1, false);
        assertEquals(end, keyboard.getScrollX());
        // the last key index is 52 white keys less the 14 on screen
        keyboard.scrollByKeys(-1, false);
        assertEquals((52 - 14 - 1) * keyWidth, keyboard.getScrollX());
    }

    @Test
    public void aTouchOutsideEveryKeyPressesNothing() throws Exception {
        // Each key's background at rest is saved here so that later asserts can compare drawables
        // by identity.
        Drawable[] off = new Drawable[keys.getChildCount()];
        for (int i = 0; i < off.length; i++) off[i] = keys.getChildAt(i).getBackground();
        ShadowSoundPool sounds = shadowOf(Host.soundPool());
        sounds.clearPlayed();
        // C4 is found by its MIDI number 60, not by its position among the children.
        PianoKeyView c4 = null;
        for (int i = 0; i < off.length; i++) {
            PianoKeyView key = (PianoKeyView) keys.getChildAt(i);
            if (key.getKeyNoteData().getMidi() == 60) c4 = key;
        }
        // The touch area is in the keys' own coordinates, so the scroll is subtracted to get an x
        // inside the keyboard view.
        float x = c4.getTouchArea().centerX() - keyboard.getScrollX();
        // This y is 10 px below the keyboard's bottom edge, so x alone lies over C4 but the touch
        // is outside every key.
        float below = keyboard.getHeight() + 10;
        // The down event and the move events share one start time, so they read as a single
        // gesture.
        long t = SystemClock.uptimeMillis();

        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, below, 0));
        // Idling lets any work posted by the touch run before the asserts.
        Host.idle(50);
        for (int i = 0; i < off.length; i++) {
            PianoKeyView key = (PianoKeyView) keys.getChildAt(i);
            assertSame(off[i], key.getBackground());
            // No key's sound may play for a touch outside the keyboard.
            assertFalse(sounds.wasResourcePlayed(Host.resId(key.getKeyNoteData().getMidi(), piano)));
        }
        // the finger slides onto C4 and off the keyboard again
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, keyboard.getHeight() - 10, 0));
        Host.idle(50);
        // The move to 10 px above the bottom edge lands on C4, so its background must change from
        // the saved one.
        assertNotSame(off[keys.indexOfChild(c4)], c4.getBackground());
        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, below, 0));
        Host.idle(50);
        // Sliding off again must restore the exact saved drawable.
        assertSame(off[keys.indexOfChild(c4)], c4.getBackground());
    }

    @Test
    public void aTouchOnAWhiteKeyBesideABlackKeyPressesTheWhiteKey() throws Exception {
        ShadowSoundPool sounds = shadowOf(Host.soundPool());
        sounds.clearPlayed();
        PianoKeyView c4 = null;
        for (int i = 0; i < keys.getChildCount(); i++) {
            PianoKeyView key = (PianoKeyView) keys.getChildAt(i);
            if (key.getKeyNoteData().getMidi() == 60) c4 = key;
        }
        // C#4 is centred on C4's right edge and is narrower than a white key
        float x = c4.getTouchArea().right - c4.getTouchArea().width() * 0.4f - keyboard.getScrollX();
        long t = SystemClock.uptimeMillis();

        keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        Host.idle(50);
        // Host.resId maps a MIDI number to the sound resource the activity plays for it: 60 is C4
        // and 61 is C#4.
        assertTrue(sounds.wasResourcePlayed(Host.resId(60, piano)));
        assertFalse(sounds.wasResourcePlayed(Host.resId(61, piano)));
    }
}
