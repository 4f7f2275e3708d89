/*
 * Shows one key as an image view whose background switches among the off, on and wrong drawables,
 * and draws the upper-cased note label on white keys when subtitles are on. KeyboardView drives it
 * through clearTouched, touchAt and finishTouch on each touch event. pressKey and releaseKey emit
 * the shared KeyNoteData with upAction and correct set, and the pressed flag prevents repeated
 * presses. setNoteDown and resetKey change the background and flags directly without emitting.
 */
package pl.weldevo.pianos.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;

import io.reactivex.subjects.PublishSubject;

import java.util.Locale;

import pl.weldevo.pianounicorn.R;

/**
 * A single piano key that switches its background on press and release and emits its key data.
 */
public class PianoKeyView extends AppCompatImageView {

    private KeyNoteData keyNoteData;
    private BitmapDrawable offDrawable;
    private BitmapDrawable onDrawable;
    private BitmapDrawable wrongDrawable;
    private boolean pressed;

    private Paint paint;
    private String text = "";
    private RectF touchArea;
    private boolean touched;
    private boolean isWhite;
    private int mode;
    /**
     * True while a delayed release is pending; during that window releaseKey does nothing, so
     * touch handling cannot end the press early.
     */
    private boolean releaseScheduled;
    private boolean pianoSubtitlesOn;

    private PublishSubject<KeyNoteData> keyNoteEvents = PublishSubject.create();

    public PianoKeyView(Context context) {
        super(context);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.gentium_font));
    }

    public void setOffDrawable(BitmapDrawable offDrawable) {
        this.offDrawable = offDrawable;
        if(!pressed) setBackground(this.offDrawable);
    }

    /**
     * A correct press lasts until finishTouch releases it, while an incorrect one queues a release
     * 200 ms later; a key that is already pressed emits nothing new.
     */
    public void updatePressState(boolean correct) {

        if(!correct) scheduleRelease(false);

        if(!pressed) pressKey(correct);
    }

    public void scheduleRelease(boolean correct) {
        releaseScheduled = true;
        postDelayed(() -> {
            // The flag is cleared before releaseKey runs so that the delayed release is not
            // blocked by itself.
            releaseScheduled = false;
            releaseKey(correct);
                },200);
    }

    public void pressKey(boolean correct) {

        // Flags are set on the shared data before emitting, because subscribers read them from
        // that same object.
        pressed = true;
        keyNoteData.setUpAction(false);
        keyNoteData.setCorrect(correct);
        keyNoteEvents.onNext(keyNoteData);

        // in mode 1 a key that is not a good lesson key shows the wrong drawable
        if(mode == 1 && !keyNoteData.isGoodLesson())  setBackground(wrongDrawable);
        else setBackground(onDrawable);
    }

    public void releaseKey(boolean correct) {
        if(pressed && !releaseScheduled) {
            pressed = false;
            keyNoteData.setUpAction(true);
            keyNoteData.setCorrect(correct);
            keyNoteEvents.onNext(keyNoteData);
            setBackground(offDrawable);
        }
    }

    public KeyNoteData getKeyNoteData() {
        return keyNoteData;
    }

    public void setKeyNoteData(KeyNoteData keyNoteData) {
        this.keyNoteData = keyNoteData;
        // Upper-cased with a fixed locale so the label does not vary with the device language.
        text = keyNoteData.getNote().toUpperCase(Locale.US);
        isWhite =keyNoteData.isWhiteKey();
        paint.setColor(Color.BLACK);
    }

    public RectF getTouchArea() {
        return touchArea;
    }

    public void setTouchArea(RectF touchArea) {
        this.touchArea = touchArea;

        // Text size is half the touch area width, for example 38.5 px for a 77 px key.
        float textSize = touchArea.width()*0.5f;
        paint.setTextSize(textSize);
    }

    public PublishSubject<KeyNoteData> getKeyNoteEvents() {
        return keyNoteEvents;
    }

    public void clearTouched() {
        touched = false;
    }

    public boolean touchAt(PointF touchPoint) {
        if(touchArea.contains(touchPoint.x, touchPoint.y)) {
            touched = true;
            return true;
        }
        return false;
    }

    public void finishTouch() {

        // A touched key presses, which does nothing if it is already pressed; an untouched key
        // releases, which is ignored if it is not pressed or a delayed release is pending.
        if (touched) {
            updatePressState(true);
        } else {
            releaseKey(false);
        }
    }

    public void setWrongDrawable(BitmapDrawable wrongDrawable) {
        this.wrongDrawable = wrongDrawable;
    }

    public void setNoteDown(boolean isGoodLessonkey) {

        keyNoteData.setGoodLessonsKey(isGoodLessonkey);

        // A good-lesson key is shown as on with all touch flags cleared, so a later touch presses
        // it again and emits.
        if(isGoodLessonkey) {
            touched = false;
            pressed = false;
            releaseScheduled = false;
            setBackground(onDrawable);
        } else if(!releaseScheduled) setBackground(offDrawable);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Changing the mode turns the key off without emitting a release.
        resetKey();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(showsSubtitle()) {
            // The label is centred horizontally at 90% of the view height.
            canvas.drawText(text, canvas.getWidth() / 2, canvas.getHeight() * 0.9f, paint);
        }
    }

    private boolean showsSubtitle() {
        return isWhite && pianoSubtitlesOn;
    }

    public void setOnDrawable(BitmapDrawable onDrawable) {
        this.onDrawable = onDrawable;
        if(pressed) setBackground(this.onDrawable);
    }

    public void resetKey() {
        setBackground(offDrawable);
        keyNoteData.setGoodLessonsKey(false);
        pressed = false;
        releaseScheduled = false;
        touched = false;
    }

    public void setPianoSubtitlesOn(boolean pianoSubtitlesOn) {
        this.pianoSubtitlesOn = pianoSubtitlesOn;
        postInvalidate();
    }
}
