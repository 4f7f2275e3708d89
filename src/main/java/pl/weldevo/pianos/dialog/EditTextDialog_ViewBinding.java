/*
 * Extends the base binding with the text field. The super constructor binds the four shared views
 * first, then editTextView is bound as required. unbind nulls the extra field before chaining to
 * the base unbind.
 */
package pl.weldevo.pianos.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import pl.weldevo.pianounicorn.R;

@SuppressWarnings("unchecked")
public class EditTextDialog_ViewBinding extends CustomDialog_ViewBinding {
    /**
     * This field is kept separately because the base class's target is private.
     */
    private EditTextDialog target;

    public EditTextDialog_ViewBinding(EditTextDialog target, View source) {
        super(target, source);

        this.target = target;

        target.editTextView = Utils.findRequiredViewAsType(source, R.id.editTextView, "field 'editTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EditTextDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editTextView = null;

        super.unbind();
    }
}
