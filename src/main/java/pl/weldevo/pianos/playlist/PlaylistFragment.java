/*
 * Fragment holding one ListView that shows either the local or the cloud playlist, with two title
 * tabs, a search box and a sort spinner. The adapter that owns the list attaches through
 * bindAdapter, where cloudMode picks search bar visibility and tab highlighting; a tab click flips
 * the mode and asks PianoActivity to show the other list. Search text and sort selection are
 * exposed as Rx streams for the cloud controller. View fields exist only between onCreateView and
 * onDestroyView, so every method that touches them must run in that window.
 */
package pl.weldevo.pianos.playlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;

import io.reactivex.Observable;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianounicorn.R;

public class PlaylistFragment extends Fragment {
	@BindView(R.id.playlistListView) ListView playlistListView;
	@BindView(R.id.playlistTitleTextView) TextView playlistTitleTextView;
	@BindView(R.id.cloudListTitleTextView) TextView cloudListTitleTextView;
	@BindView(R.id.searchEditText) EditText searchEditText;
	@BindView(R.id.searchEditTextLayout) RelativeLayout searchEditTextLayout;
	@BindView(R.id.sortInfoSpinner) Spinner sortInfoSpinner;
	private Unbinder unbinder;
	/**
	 * Read by bindAdapter, so setCloudMode must be called before it to take effect.
	 */
	private boolean cloudMode = false;

	public void setCloudMode(final boolean cloudMode) {
		this.cloudMode = cloudMode;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.double_playlist_fragment, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	public void bindAdapter(final ClickableListAdapter adapter) {
		this.playlistListView.setAdapter(adapter);
		this.playlistListView.setOnItemClickListener(adapter);

		if (this.cloudMode) {
			this.showSearchBar();
		} else {
			this.hideSearchBar();
		}

		// The flag is flipped before the activity is called, and a click on the tab that is
		// already active does nothing.
		this.playlistTitleTextView.setOnClickListener(view -> {
            if (cloudMode) {
                cloudMode = false;
                getPianoActivity().showLocalPlaylist();
            }
        });

		this.cloudListTitleTextView.setOnClickListener(view -> {
            if (!cloudMode) {
                cloudMode = true;
                getPianoActivity().showCloudPlaylist();
            }
        });
	}

	private void showSearchBar() {
		updateTitleBackgrounds(this.cloudMode);
		// Clearing the text emits an empty query through searchTextChanges.
		searchEditText.setText("");
		searchEditTextLayout.setVisibility(View.VISIBLE);
	}

	private void hideSearchBar() {
		updateTitleBackgrounds(this.cloudMode);
		searchEditTextLayout.setVisibility(View.GONE);
	}

	private void updateTitleBackgrounds(final boolean cloudMode)
	{		
		if (cloudMode) 
		{	
			playlistTitleTextView.setBackgroundResource(R.drawable.playlist_title_off);
			cloudListTitleTextView.setBackgroundResource(R.drawable.playlist_title_on);
		} 
		else 
		{
			playlistTitleTextView.setBackgroundResource(R.drawable.playlist_title_on);
			cloudListTitleTextView.setBackgroundResource(R.drawable.playlist_title_off);
		}
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is handed this fragment once its views exist; getActivity returns null when
		// the fragment is detached.
		final PianoActivity activity = getPianoActivity();
		if (activity != null)
		{
			activity.showPlaylist(this);
		}
	}
	
	private PianoActivity getPianoActivity()
	{
		return (PianoActivity) this.getActivity();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	public InitialValueObservable<TextViewTextChangeEvent> searchTextChanges() {
		return RxTextView.textChangeEvents(this.searchEditText);
	}

	/**
	 * Rebuilds the spinner's adapter on each call and preselects sortMode, which must be a valid
	 * index into the listModeValues array.
	 */
	public Observable<Integer> sortChanges(final int sortMode) {		
		final String[] playlistTypes = this.getResources().getStringArray(R.array.listModeValues);
		final ArrayAdapter<String> playlistTypesAdapter = new ArrayAdapter<>(this.getContext(),R.layout.spinner_item, playlistTypes);
		playlistTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortInfoSpinner.setAdapter(playlistTypesAdapter);
		sortInfoSpinner.setSelection(sortMode);
		
		// itemSelections emits the current selection on subscribe; doOnNext still sees it, so a
		// nonzero initial mode clears the search text, but skip(1) keeps it from reaching the
		// subscriber.
		return RxAdapterView.itemSelections(sortInfoSpinner).doOnNext(this::onSortSelected).skip(1L);
	}

	public void onSortSelected(final Integer selectedItem) {
		// Choosing any mode other than 0 empties the search box, which sends an empty query down
		// the search stream.
		if (selectedItem.intValue() != 0) {
			this.searchEditText.setText("");
		}
	}

	public void resetSortSelection() {
		// Selecting 0 here emits through sortChanges, so the controller later receives mode 0 as
		// well.
		if (sortInfoSpinner.getSelectedItemPosition() != 0) {
			sortInfoSpinner.setSelection(0);
		}
	}
}
