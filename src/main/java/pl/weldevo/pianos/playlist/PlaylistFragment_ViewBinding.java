/*
 * Wires PlaylistFragment's view fields to views found by id in the inflated layout and clears them
 * again on unbind; ButterKnife.bind in the fragment creates this binding.
 */
package pl.weldevo.pianos.playlist;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.pianounicorn.R;

public class PlaylistFragment_ViewBinding implements Unbinder {
  private PlaylistFragment target;

  public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the layout lacks the id or holds a view
    // of another type, so a layout change shows up at bind time.
    target.playlistListView = Utils.findRequiredViewAsType(source, R.id.playlistListView, "field 'playlistListView'", ListView.class);
    target.playlistTitleTextView = Utils.findRequiredViewAsType(source, R.id.playlistTitleTextView, "field 'playlistTitleTextView'", TextView.class);
    target.cloudListTitleTextView = Utils.findRequiredViewAsType(source, R.id.cloudListTitleTextView, "field 'cloudListTitleTextView'", TextView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.searchEditTextLayout = Utils.findRequiredViewAsType(source, R.id.searchEditTextLayout, "field 'searchEditTextLayout'", RelativeLayout.class);
    target.sortInfoSpinner = Utils.findRequiredViewAsType(source, R.id.sortInfoSpinner, "field 'sortInfoSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    // A second unbind throws because target has already been nulled; the fragment must unbind
    // exactly once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above trips on any later call.
    this.target = null;

    target.playlistListView = null;
    target.playlistTitleTextView = null;
    target.cloudListTitleTextView = null;
    target.searchEditText = null;
    target.searchEditTextLayout = null;
    target.sortInfoSpinner = null;
  }
}
