/*
 * Builds and scrolls a horizontal piano keyboard. Key data comes from the keyboard.json asset, and
 * once the view has a nonzero size, one PianoKeyView per note is placed in an inner
 * RelativeLayout, with white keys side by side and black keys centred on their boundaries. Touches
 * are mapped to keys by testing up to ten pointer positions, shifted by the scroll offset, against
 * the touch areas of the keys currently on screen. Each key's press and release events are
 * forwarded into one subject. buildKeys divides by keysPerScreen and iterates keyNotes, so
 * initKeys must run before the view first gets a size.
 */
package pl.weldevo.pianos.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.piano.KeySlider;
import pl.weldevo.pianounicorn.R;

/**
 * Horizontally scrolling piano keyboard that lays out the key views and dispatches touches to them.
 */
public class KeyboardView extends HorizontalScrollView implements ViewTreeObserver.OnGlobalLayoutListener {

    // all key notes loaded from keyboard.json
    private ArrayList<KeyNoteData> keyNotes;

    /**
     * Number of white keys that fit across the view; keyWidth is viewWidth divided by it.
     */
    private int keysPerScreen;

    // current key position on the left side
    private int scrollKeyIndex;

    /**
     * Last size accepted by setSize; both stay zero until the first layout with a real size, which
     * keeps hasSize false.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Pixel sizes derived in buildKeys; keyWidth is also the unit for scrollKeyIndex and for
     * scrollByKeys offsets.
     */
    private int keyWidth;
    private int blackKeyWidth;
    private int keyHeight;

    private RelativeLayout keysLayout;

    /**
     * All key views, with black keys placed before white ones so that hit-testing reaches them
     * first.
     */
    private ArrayList<PianoKeyView> keyViews;
    /**
     * Keys whose touch area intersects the visible region, rebuilt on every scroll; only these are
     * hit-tested in onTouchEvent and searched by pressNote and releaseNote.
     */
    private ArrayList<PianoKeyView> touchedKeys = new ArrayList<>();
    /**
     * Latest position for each pointer id 0 to 9, in content coordinates (x plus scroll offset);
     * ids of 10 or more are ignored.
     */
    PointF[] touchPoints;
    int pointerCount;
    /**
     * Last masked action seen for each pointer id; onTouchEvent uses it to decide which stored
     * points are still active.
     */
    private int[] pointerStates;
    private long lastScrollTime;
    private KeySlider keyboardChangesListener;

    /**
     * Kept so the mode can be applied again to keys that are built after the mode was set.
     */
    private int playerMode;

    private PublishSubject<KeyNoteData> keyNoteEvents = PublishSubject.create();
    /**
     * MIDI range of the keys that are on screen within a tenth of a key width; computed by
     * updateTouchedKeys and used by scrollToNote.
     */
    private int lowestVisibleNote;
    private int highestVisibleNote;
    /**
     * MIDI note scrolled to the middle after each build; it is 60 unless setScrollCenter changes
     * it.
     */
    private int centerNote = 60;
    private boolean pianoSubtitlesOn;

    public KeyboardView(Context context) {
        super(context);
        checkSize();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkSize();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkSize();
    }

    // emits the key data on press and release
    public PublishSubject<KeyNoteData> getKeyNoteEvents() {
        return keyNoteEvents;
    }

    /**
     * Loads the notes, sizes the ten-slot pointer arrays, and then either builds the keys now if
     * the view is sized or waits for a global layout.
     */
    public void initKeys(int keysPerScreen, boolean pianoSubtitlesOn) {

        this.pianoSubtitlesOn = pianoSubtitlesOn;
        keyNotes = loadKeyNotes();
        this.keysPerScreen = keysPerScreen;
        touchPoints = new PointF[10];
        pointerStates = new int[10];

        scheduleLayout();
    }

    /**
     * Parses the asset as a list in file order, which matters because buildKeys advances the x
     * offset once per white key. On IOException an empty list is returned.
     */
    public ArrayList<KeyNoteData> loadKeyNotes() {
        ArrayList<KeyNoteData> loaded = new ArrayList<>();
        try {
            Gson gson = new Gson();
            InputStream stream = getContext().getAssets().open("keyboard.json");
            Reader reader = new InputStreamReader(stream);
            Type collectionType = new TypeToken<List<KeyNoteData>>() {}.getType();
            loaded = gson.fromJson(reader, collectionType);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loaded;
    }

    public void scheduleLayout() {
        if (hasSize()) {
            buildKeys();
            // Posted so the scroll runs after the new key views have been laid out and have their
            // positions.
            post(() -> {
                scrollToKey(centerNote);
            });
        } else {
            // Retried when the view tree reports a layout; onGlobalLayout then calls setSize,
            // which removes this listener.
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Stamp used by onTouchEvent to ignore touches that come within 50 ms of a scroll.
        lastScrollTime = System.currentTimeMillis();

        if(keyboardChangesListener != null) {
            // Scroll offset as a fraction of the view width; for example, l=540 with a width of
            // 1080 gives 0.5.
            keyboardChangesListener.setPositionRatio((float)l/getWidth());
        }

        // Keys entering the screen must be collected again, and keys that leave it are reset.
        updateTouchedKeys(l);

        // Integer division floors to the leftmost key index; for example, l=250 with keyWidth 100
        // gives 2.
        scrollKeyIndex = l / keyWidth;
    }

    public void scrollToFraction(float dragPercent) {
        // The fraction is of the view width, matching the ratio sent to the slider in
        // onScrollChanged.
        int additionalOffset = (int)(dragPercent*getWidth());
        smoothScrollTo(additionalOffset, 0);
    }

    public boolean hasSize() {
        return viewWidth != 0 && viewHeight != 0;
    }

    /**
     * Called from the constructors, onLayout and focus changes. setSize acts only when the size
     * changes, and while both dimensions are zero a global layout listener is added to catch the
     * first real size.
     */
    public void checkSize() {
        setSize(getWidth(), getHeight());
        if (getWidth() == 0 && getHeight() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {

        // if scrolling is going on, ignore input
        if(System.currentTimeMillis()-lastScrollTime < 50) return true;

        // Masked action only; for ACTION_POINTER_DOWN and ACTION_POINTER_UP the pointer index sits
        // in the upper bits, which are extracted next.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        int activePointerIndex =
                (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pointerCount = ev.getPointerCount();

        // store pointerAction state for pointerId
        int id = ev.getPointerId(activePointerIndex);
        // For a move the index bits are zero, so this records the state for the first pointer; the
        // loop below then marks every pointer as moving.
        if(id < 10) pointerStates[id] = action;

        // store latest pointer position to every pointerId
        for(int i = 0; i < pointerCount; i++) {
            int pid = ev.getPointerId(i);
            if (pid >= 10) continue;
            touchPoints[pid] = new PointF(ev.getX(i)+getScrollX(), ev.getY(i));

            // Eat the touch_move followed by touch down. Also, allow the key press to
            // slide in the middle of a key from initial touch to another key
            if(action == MotionEvent.ACTION_MOVE) pointerStates[pid] = action;
        }

        // if this is the first touch after scrolling ends, update touchedKey list
        if(touchedKeys.size() == 0) updateTouchedKeys(getScrollX());

        // need to clear all touched parameters before evaluating all points
        for (PianoKeyView pianoKeyView : touchedKeys) {
            pianoKeyView.clearTouched();
        }

        // loop through all points
        for(int i=0; i<10; i++) {
            // Pointers that are up, cancelled or pointer-up keep their last point but fail the
            // test below, so finishTouch releases their keys.
            PointF point = touchPoints[i];

            // a point that is down, moved or a further pointer down marks an active touch
            if ((touchPoints[i] != null && pointerStates[i] == MotionEvent.ACTION_DOWN)
                    || pointerStates[i] == MotionEvent.ACTION_MOVE
                    || pointerStates[i] == MotionEvent.ACTION_POINTER_DOWN)
                for (PianoKeyView pianoKeyView : touchedKeys) {
                    // Stops at the first hit; because black keys come first in the list, pressing
                    // a black key does not also press the white key beneath it.
                    if (pianoKeyView.touchAt(point)) break;
                }
        }

        // press touched keys and release the others
        for (PianoKeyView pianoKeyView : touchedKeys) {
            // State changes and events happen here, once per key per event, after every pointer
            // has been tested.
            pianoKeyView.finishTouch();
        }

        return true;
    }

    private void buildKeys() {
        keyViews = new ArrayList<PianoKeyView>();
        // For example, viewWidth 1080 with 14 keys per screen gives 77 px; the leftover 1080 % 77
        // = 2 px is the partial key reported to the slider below.
        keyWidth = viewWidth / keysPerScreen;
        // Black key size is a fixed fraction of the white key size.
        blackKeyWidth = (int)(keyWidth*0.6551724f);
        keyHeight = viewHeight;
        int blackKeyHeight = (int)(keyHeight*0.63883495f);
        // The content is 52 key widths wide, the same extent that scrollByKeys clamps against.
        final int totalWidth = keyWidth * 52;

        if(keysLayout == null) {
            keysLayout = new RelativeLayout(getContext());
        } else {
            // a rebuild (e.g. a new number of keys per screen) replaces the old keys
            keysLayout.removeAllViews();
            removeView(keysLayout);
        }
        addView(keysLayout);
        // Layout params exist only after addView has generated default ones, so the sizes are set
        // afterwards.
        keysLayout.getLayoutParams().width = totalWidth;
        keysLayout.getLayoutParams().height = viewHeight;

        List<PianoKeyView> blackKeyList = new ArrayList<>();
        int xOffset = 0;

        Bitmap whiteOffBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.piano_button_off);
        // Each bitmap is decoded and scaled once, then shared by every key of that colour through
        // separate BitmapDrawables.
        whiteOffBitmap = Bitmap.createScaledBitmap(whiteOffBitmap, keyWidth, keyHeight, true);
        Bitmap whiteOn1Bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.piano_button_on_1);
        whiteOn1Bitmap = Bitmap.createScaledBitmap(whiteOn1Bitmap, keyWidth, keyHeight, true);
        Bitmap whiteOn2Bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.piano_button_on_2);
        whiteOn2Bitmap = Bitmap.createScaledBitmap(whiteOn2Bitmap, keyWidth, keyHeight, true);

        Bitmap blackOffBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.piano_smallbutton_off);
        blackOffBitmap = Bitmap.createScaledBitmap(blackOffBitmap, blackKeyWidth, blackKeyHeight, true);
        Bitmap blackOn1Bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.piano_smallbutton_on_1);
        blackOn1Bitmap = Bitmap.createScaledBitmap(blackOn1Bitmap, blackKeyWidth, blackKeyHeight, true);
        Bitmap blackOn2Bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.piano_smallbutton_on_2);
        blackOn2Bitmap = Bitmap.createScaledBitmap(blackOn2Bitmap, blackKeyWidth, blackKeyHeight, true);

        //iterate through all notes
        for (KeyNoteData keyNote : keyNotes) {

            final PianoKeyView pianoKeyView = new PianoKeyView(getContext());
            pianoKeyView.setKeyNoteData(keyNote);
            pianoKeyView.setPianoSubtitlesOn(pianoSubtitlesOn);
            // pianoKeyView captures all down and up events happening inside it
            pianoKeyView.getKeyNoteEvents().subscribe(keyNoteEvents);

            if (keyNote.isWhiteKey()) {
                //for white key position in xOffset
                keysLayout.addView(pianoKeyView);
                pianoKeyView.setOnDrawable(new BitmapDrawable(getResources(), whiteOn1Bitmap));
                pianoKeyView.setOffDrawable(new BitmapDrawable(getResources(), whiteOffBitmap));
                pianoKeyView.setWrongDrawable(new BitmapDrawable(getResources(), whiteOn2Bitmap));
                pianoKeyView.setX(xOffset);
                // The touch area is in content coordinates, matching touchPoints, which add the
                // scroll offset.
                pianoKeyView.setTouchArea(new RectF(xOffset, 0, xOffset+keyWidth, keyHeight));
                keyViews.add(pianoKeyView);
                // Only white keys advance xOffset; a black key that follows is centred on this
                // boundary.
                xOffset += keyWidth;
            } else {
                //for black key position in xOffset- blackKeyWidth/2
                blackKeyList.add(pianoKeyView);
                // For example, with keyWidth 77, blackKeyWidth 50 and xOffset 77 after one white
                // key, the black key spans 52 to 102.
                pianoKeyView.setX(xOffset- blackKeyWidth/2);
                pianoKeyView.setOnDrawable(new BitmapDrawable(getResources(), blackOn1Bitmap));
                pianoKeyView.setOffDrawable(new BitmapDrawable(getResources(), blackOffBitmap));
                pianoKeyView.setWrongDrawable(new BitmapDrawable(getResources(), blackOn2Bitmap));
                pianoKeyView.setTouchArea(new RectF(xOffset-blackKeyWidth/2, 0,
                        xOffset+blackKeyWidth/2, blackKeyHeight));
            }
        }
        // Black keys are added to the layout after all white keys so they draw on top, and they
        // are inserted at the front of keyViews so hit-testing checks them first.
        for (PianoKeyView pianoKeyView : blackKeyList) {
            keysLayout.addView(pianoKeyView);
            keyViews.add(0, pianoKeyView);
        }

        // in case mode has changed while init wasn't complete
        applyMode(playerMode);

        // give the slider a hint about the initial configuration of the keyboard
        if(keyboardChangesListener != null)
            keyboardChangesListener.configure(scrollKeyIndex, keysPerScreen, (float)(viewWidth%keyWidth)/keyWidth);
    }

    // create a list of views to test if touch event lies in one of them
    private void updateTouchedKeys(int fromX) {
        // area of the displayed KeyView
        RectF displayed = new RectF(fromX, 0, fromX+viewWidth, viewHeight);

        // take touch areas of all keyViews and compare them with displayed area
        touchedKeys.clear();
        // Reset to the extremes so the first qualifying key sets each bound.
        lowestVisibleNote = Integer.MAX_VALUE;
        highestVisibleNote = 0;
        for (PianoKeyView keyView : keyViews) {
            if(RectF.intersects(displayed, keyView.getTouchArea())) {
                // displayed key found;
                // add it to output list
                touchedKeys.add(keyView);

                // if key note has just become visible, update lowest/highest note
                int midi = keyView.getKeyNoteData().getMidi();
                // A key counts toward a bound only if its edge lies within a tenth of a key width
                // outside the screen edge, so barely visible keys are left out; with keyWidth 77
                // the tolerance is 7 px.
                if(midi < lowestVisibleNote && displayed.left-keyWidth/10 <= keyView.getTouchArea().left) lowestVisibleNote = midi;
                if(midi > highestVisibleNote && displayed.right+keyWidth/10 >= keyView.getTouchArea().right) highestVisibleNote = midi;
            } else {
                // keep pressed good lessons keys
                if(keyView.getKeyNoteData().isGoodLesson()) continue;

                // otherwise make sure, touched key is turned off
                keyView.resetKey();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // In edit mode sizing is skipped, so layout previews do not build keys.
        if (!isInEditMode()) checkSize();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        checkSize();
    }

    private void setSize(int width, int height) {
        // Only a real change rebuilds the keys; the listener is removed because the size is now
        // known.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            scheduleLayout();
        }
    }

    @Override
    public void onGlobalLayout() {
        int width = this.getWidth();
        int height = this.getHeight();
        // Zero sizes are ignored, so the listener stays registered until a real size arrives.
        if (width != 0 && height != 0) {
            setSize(width, height);
        }
    }

    public void scrollByKeys(int offset, boolean smooth) {
        // Offsets are in key widths and clamp to 0..52-keysPerScreen; for example, index 35 with
        // 14 keys per screen and offset +5 clamps to 38. Nothing scrolls if the clamped index is
        // unchanged.
        int stored = scrollKeyIndex;
        scrollKeyIndex += offset;
        if(scrollKeyIndex < 0) scrollKeyIndex = 0;
        else {
            int maxValue = 52 - keysPerScreen;
            if(scrollKeyIndex > maxValue) scrollKeyIndex = maxValue;
        }

        if(stored != scrollKeyIndex) {
            if (smooth) {
                smoothScrollTo(scrollKeyIndex*keyWidth, 0);
            } else {
                scrollTo(scrollKeyIndex*keyWidth, 0);
            }
        }
    }

    public void setKeyboardChangesListener(KeySlider keyboardChangesListener) {
        this.keyboardChangesListener = keyboardChangesListener;
    }

    /**
     * scrollToNote runs first because the scroll callback rebuilds touchedKeys, so a note that was
     * off screen can then be matched among the visible keys.
     */
    public void releaseNote(MidiNote note) {

        // restore key from pressed MidiNote
        if(touchedKeys != null) {
            scrollToNote(note);
            for (PianoKeyView key : touchedKeys) {
                if (key.getKeyNoteData().getMidi() != note.getNoteNumber()) continue;
                key.updatePressState(false);
            }
        }
    }

    /**
     * Marks the one visible key with the played MIDI number as the good-lesson key, showing it as
     * on, and clears that flag on every other visible key.
     */
    public void pressNote(MidiNote note) {

        // update set of displayed keys
        if(touchedKeys != null) {

            scrollToNote(note);

            for (PianoKeyView key : touchedKeys) {
                if (key.getKeyNoteData().getMidi() == note.getNoteNumber())
                    key.setNoteDown(true);
                else
                    key.setNoteDown(false);
            }
        }
    }

    private void scrollToNote(MidiNote note) {

        // in case the key appears before or after the current visible keys, scroll the keyboard towards it
        int midi = note.getNoteNumber();
        // Scrolls by half the MIDI distance plus a third of a screen; for example, midi 50 with
        // lowest 60 and 14 keys per screen gives -10/2 - 14/3 = -5 - 4 = -9 keys.
        if(midi < lowestVisibleNote) {
            scrollByKeys((midi-lowestVisibleNote)/2 -keysPerScreen/3, false);
        } else if(midi > highestVisibleNote) {
            scrollByKeys((midi-highestVisibleNote)/2 + keysPerScreen/3, false);
        }
    }

    public void setVisibleKeys(int visibleKeys) {
        keysPerScreen = visibleKeys;
        scheduleLayout();
    }

    public void setScrollCenter(int lowestNote, int highestNote) {
        // Integer midpoint, so 48 and 72 give 60; the scroll happens only if keys already exist,
        // otherwise the next build uses the value.
        centerNote = (highestNote+lowestNote)/2;
        if(hasSize() && keyViews != null) scrollToKey(centerNote);
    }

    public void scrollToKey(int midiNoteToCenter) {
        // keyboard scroll can start positioning keys only when layout process ends
        for(PianoKeyView keyView : keyViews) {
            if(keyView.getKeyNoteData().getMidi() == midiNoteToCenter) {
                // A view as tall as keyHeight is a white key; the other branch centres a black key
                // using its narrower width.
                if(keyView.getHeight() == keyHeight) {
                    // Places the key's centre at the view's centre; for example, x=2310, width
                    // 1080 and keyWidth 77 give 2310 - 540 + 38 = 1808.
                    scrollTo((int)(keyView.getX()-getWidth()/2+keyWidth/2), 0);
                } else {
                    scrollTo((int) (keyView.getX() - getWidth() / 2 + blackKeyWidth / 2), 0);
                }
            }
        }
    }

    public void setPlayerMode(int playerMode) {
        applyMode(playerMode);
    }

    public void applyMode(int mode) {

        // Stored first so that buildKeys can apply it again if the keys do not exist yet.
        playerMode = mode;

        // at the beginning there is no keyViews
        if(keyViews == null) return;

        for (PianoKeyView pianoKeyView : keyViews) {
            pianoKeyView.setMode(mode);
        }
    }

    public void setPianoSubtitlesOn(boolean pianoSubtitlesOn) {
        // Stored for keys built later and also pushed to the existing ones.
        this.pianoSubtitlesOn = pianoSubtitlesOn;
        if(keyViews == null) return;

        for (PianoKeyView pianoKeyView : keyViews) {
            pianoKeyView.setPianoSubtitlesOn(pianoSubtitlesOn);
        }
    }
}
