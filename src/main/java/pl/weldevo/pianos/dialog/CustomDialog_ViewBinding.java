/*
 * Binding class that ButterKnife.bind uses for CustomDialog. The constructor finds the four views
 * in the inflated layout and writes them into the fragment's fields, and unbind nulls them again.
 * Both subclass bindings chain into this class.
 */
package pl.weldevo.pianos.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.pianounicorn.R;

@SuppressWarnings("unchecked")
public class CustomDialog_ViewBinding implements Unbinder {
    private CustomDialog target;

    public CustomDialog_ViewBinding(CustomDialog target, View source) {
        this.target = target;

        target.dialogTitleTextView = Utils.findRequiredViewAsType(source, R.id.dialogTitleTextView, "field 'dialogTitleTextView'", TextView.class);
        target.firstButton = Utils.findRequiredViewAsType(source, R.id.firstButton, "field 'firstButton'", Button.class);
        target.dialogTextView = Utils.findRequiredViewAsType(source, R.id.dialogTextView, "field 'dialogTextView'", TextView.class);
        // This is an optional lookup, so a layout without this id leaves secondButton null instead
        // of failing, while the three required lookups above fail when missing.
        target.secondButton = Utils.findOptionalViewAsType(source, R.id.secondButton, "field 'secondButton'", Button.class);
    }

    @Override
    public void unbind() {
        CustomDialog target = this.target;
        // Because target is cleared before the fields, a second unbind call throws here instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dialogTitleTextView = null;
        target.firstButton = null;
        target.dialogTextView = null;
        target.secondButton = null;
    }
}
