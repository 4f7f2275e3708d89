/*
 * Adds starsLayout to the base binding. The super constructor binds the shared views, then
 * starsLayout is bound as required, so the layout must contain it. unbind clears it and then the
 * base fields, and a second call throws.
 */
package pl.weldevo.pianos.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import pl.weldevo.pianounicorn.R;

@SuppressWarnings("unchecked")
public class WinStarsDialog_ViewBinding extends CustomDialog_ViewBinding {
    private WinStarsDialog target;

    public WinStarsDialog_ViewBinding(WinStarsDialog target, View source) {
        super(target, source);

        this.target = target;

        target.starsLayout = Utils.findRequiredViewAsType(source, R.id.starsLayout, "field 'starsLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        WinStarsDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.starsLayout = null;

        super.unbind();
    }
}
