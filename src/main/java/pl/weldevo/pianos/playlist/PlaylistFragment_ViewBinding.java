package pl.weldevo.pianos.playlist;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;

import pl.weldevo.pianounicorn.R;

public class PlaylistFragment_ViewBinding implements Unbinder {
  private PlaylistFragment target;

  public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
    this.target = target;

    target.playlistListView = b.b(source, R.id.playlistListView, "field 'playlistListView'", ListView.class);
    target.playlistTitleTextView = b.b(source, R.id.playlistTitleTextView, "field 'playlistTitleTextView'", TextView.class);
    target.cloudListTitleTextView = b.b(source, R.id.cloudListTitleTextView, "field 'cloudListTitleTextView'", TextView.class);
    target.searchEditText = b.b(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.searchEditTextLayout = b.b(source, R.id.searchEditTextLayout, "field 'searchEditTextLayout'", RelativeLayout.class);
    target.sortInfoSpinner = b.b(source, R.id.sortInfoSpinner, "field 'sortInfoSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playlistListView = null;
    target.playlistTitleTextView = null;
    target.cloudListTitleTextView = null;
    target.searchEditText = null;
    target.searchEditTextLayout = null;
    target.sortInfoSpinner = null;
  }
}
