/*
 * Image button that recomputes its top and bottom padding from its height on every resize, so the
 * icon keeps the same vertical margins at any size.
 */
package pl.weldevo.pianos.piano;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class TopPianoButton extends AppCompatImageButton {
	public TopPianoButton(final Context context) {
		super(context);
	}

	public TopPianoButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TopPianoButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// At h 171 this gives a top padding of 35 and a bottom padding of 55.
		this.setPadding(0, h * 35 / 171, 0, h * 55 / 171);
	}
}
