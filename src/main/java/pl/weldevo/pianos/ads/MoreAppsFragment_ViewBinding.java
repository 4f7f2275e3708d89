/*
 * Connects MoreAppsFragment to its layout. The constructor looks up four ImageViews by id and
 * stores them in the fragment's ads1 to ads4 fields, failing if any is absent or has the wrong
 * type. unbind clears those fields and the target.
 */
package pl.weldevo.pianos.ads;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.pianounicorn.R;

public class MoreAppsFragment_ViewBinding implements Unbinder {
    private MoreAppsFragment target;

    public MoreAppsFragment_ViewBinding(MoreAppsFragment target, View source) {
        this.target = target;

        target.ads1 = Utils.findRequiredViewAsType(source, R.id.ads1, "field 'ads1'", ImageView.class);
        target.ads2 = Utils.findRequiredViewAsType(source, R.id.ads2, "field 'ads2'", ImageView.class);
        target.ads3 = Utils.findRequiredViewAsType(source, R.id.ads3, "field 'ads3'", ImageView.class);
        target.ads4 = Utils.findRequiredViewAsType(source, R.id.ads4, "field 'ads4'", ImageView.class);
    }

    @Override
    public void unbind() {
        MoreAppsFragment target = this.target;
        // Because target is cleared first, a second unbind call fails at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ads1 = null;
        target.ads2 = null;
        target.ads3 = null;
        target.ads4 = null;
    }
}
