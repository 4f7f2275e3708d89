/*
 * Binds SettingsFragment's list: the constructor finds settingsListView in the given view and
 * assigns it, throwing if it is missing; unbind clears it and may run once, a second call throwing
 * IllegalStateException.
 */
package pl.weldevo.pianos.settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.pianounicorn.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.settingsListView = Utils.findRequiredViewAsType(source, R.id.settingsListView, "field 'settingsListView'", ListView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingsListView = null;
  }
}
