/*
 * Drives a draggable thumb over a keyboard overview strip: configure sizes and places the thumb
 * from the strip's measured width, and the touch listener turns finger positions on the strip into
 * scroll fractions for the KeyboardView. The listener only reports a fraction and never moves the
 * thumb; setPositionRatio is the call that moves it. configure must run after the strip has been
 * measured, because every size comes from getMeasuredWidth.
 */
package pl.weldevo.pianos.piano;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pl.weldevo.pianos.keyboard.KeyboardView;

public class KeySlider {
    private final View keyView;
    private final ImageView thumbView;
    /**
     * Thumb width in pixels, and also the divisor that turns a thumb x into a scroll fraction; it
     * stays zero until configure runs.
     */
    private float keyWidth;
    private float thumbX;
    private float touchX;
    private float grabOffset;
    private float thumbStartX;
    private float maxThumbX;

    public KeySlider(final View keyView, final ImageView thumbView) {
        this.keyView = keyView;
        this.thumbView = thumbView;
    }

    public void setPositionRatio(float positionRatio) {
        this.thumbView.setX(positionRatio * this.keyWidth);
    }

    public void configure(final int minKnownNote, final int whiteToShow, final float hiddenLeft){
            final int width = this.keyView.getMeasuredWidth();
            // The strip is split into 52 equal units, so a 520 px strip with whiteToShow 10 gives
            // a keyWidth of 100 px.
            keyWidth = width * whiteToShow / 52.0F;

            final ViewGroup.LayoutParams layoutParams = this.thumbView.getLayoutParams();
            layoutParams.width = (int) (keyWidth + (hiddenLeft * width / 52.0F)) + 2;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.thumbView.setLayoutParams(layoutParams);

            this.thumbView.setX(width / 52.0F * minKnownNote);
            maxThumbX = width - keyWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attachTouchListener(final KeyboardView keyboard){
        this.keyView.setOnTouchListener((v, event) -> {
            final boolean first = event.getAction() == MotionEvent.ACTION_DOWN;
            if (first || event.getAction() == MotionEvent.ACTION_MOVE) {
                touchX = event.getX();
                thumbStartX = this.thumbView.getX();

                // on press, keep the grab point under the finger if it hit the thumb, else center it
                if (first) {
                    grabOffset = keyWidth / 2;
                    if (thumbStartX <= this.touchX && this.touchX <= thumbStartX + this.keyWidth)
                        grabOffset = this.touchX - thumbStartX;
                }

                thumbX = this.touchX - grabOffset;
                if (thumbX <= 0) 
                    thumbX = 0;
                 else
                    if (thumbX > maxThumbX) thumbX = maxThumbX;

                // Example: with keyWidth 100, a press at 250 on a thumb at 200 keeps grabOffset
                // 50, so thumbX is 200 and the reported fraction is 2.0.
                keyboard.scrollToFraction(thumbX / keyWidth);
            }
            return true;
        });
    }
}
