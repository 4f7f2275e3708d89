/*
 * Fills the ad-interleaved playlist adapter with cloud songs and keeps it in step with the
 * fragment's search box and sort spinner. Sort mode 0 shows all songs or search results and pages
 * more from the server as rows are displayed; modes 1 and 2 refresh and show the hot or new lists.
 * Each shown list comes from one repository subscription held in listDisposable, so starting
 * another replaces it, while page refreshes run on their own and only update maxPage. loadedPage
 * is reset on each new query, and both paging fields are reset on refresh errors.
 */
package pl.weldevo.pianos.playlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.realm.RealmResults;

import java.util.concurrent.TimeUnit;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianos.util.LanguageUtils;
import pl.weldevo.pianounicorn.R;

public class CloudPlaylistController extends PlaylistAdapterBase {

	private final PianoActivity activity;
	private final GameController controller;
	/**
	 * Highest page already requested; 0 means none, so the next request may start at page 1.
	 */
	private int loadedPage = 0;
	/**
	 * Page count last reported by a refresh; unbounded until one reports.
	 */
	private int maxPage = Integer.MAX_VALUE;
	private Disposable searchDisposable;
	private Disposable sortDisposable;
	private CharSequence searchQuery = "";
	private int sortMode;
	private PlaylistFragment playlistFragment;
	/**
	 * set() disposes the previous list subscription, so only the newest query feeds showResults.
	 */
	private final SerialDisposable listDisposable = new SerialDisposable();

    public CloudPlaylistController(final PianoActivity activity, final GameController controller) {
		super(activity, 0);
		this.activity = activity;
		this.controller = controller;
		activity.getDisposables().add(listDisposable);
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;

		final ISongData data = this.getSongAt(position);
		if (!this.isAdPosition(position) && data != null) {
			final CloudSongData cloudSongData = (CloudSongData) data;
			this.maybeLoadNextPage(position);
			return this.buildCloudSongView(parent, inflater, cloudSongData, convertView);
		}

		return this.buildAdView(parent, inflater, position);
	}

	private void maybeLoadNextPage(final int position) {
		if (sortMode == 0) {
			// The position counts ad rows too. Example: rows 0 to 24 give page 1, row 25 gives
			// page 2 and row 75 gives page 3, so the next page is asked for midway through the
			// current one.
			final int effectiveIndex = position + 25;
			final int pageNumber = (effectiveIndex / 50) + 1;
			this.requestPage(pageNumber, searchQuery);
		}
	}

	private View buildCloudSongView(final ViewGroup parent, final LayoutInflater inflater, final CloudSongData data, final View v) {
		final View result;
		// Only views tagged as song rows are reused, because ad rows in the same list use other
		// layouts.
		if (v != null && v.getTag() != null && v.getTag().equals("playlist_cloud_element"))
		{
			result = v;
		}
		else
		{
			result = inflater.inflate(R.layout.playlist_cloud_element, parent, false);
			result.setTag("playlist_cloud_element");
		}

		final TextView textView = result.findViewById(R.id.playlistTextView);
        textView.setText(data.getCloudName());
		
		
		final TextView likeSongButton = result.findViewById(R.id.likeSongButton);
        // Listeners are set on every bind so they capture this row's data, not the row the view
        // showed last.
        likeSongButton.setOnClickListener(view -> likeSong(data));

		likeSongButton.setText(data.getLikesCountString());

		if (data.isLiked()) {
            likeSongButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_on, 0, 0, 0);
        } else {
            likeSongButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_off, 0, 0, 0);
        }
		
		final View addSongButton = result.findViewById(R.id.addSongButton);
        addSongButton.setOnClickListener(v1 -> addSong(data));

		return result;
	}

	private void addSong(final CloudSongData songData) {
        controller.playSound(18);
        controller.addSongToList(songData, null);
    }

    private void likeSong(final CloudSongData songData) {
        controller.playSound(20);
        controller.likeSong(songData, null);
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        this.activity.playSound(19);
        // Clicks on an ad row and on a song row both close the playlist; a position whose song is
        // null only plays the click sound.
        if (this.isAdPosition(position)) {
            this.activity.openDiaryApp();
            this.activity.closePlaylistFragment();
        }
        else {
            final ISongData data = this.getSongAt(position);
            if (data != null) {
                controller.playSong(data);
                this.activity.closePlaylistFragment();
            }
        }
    }

	public void attachFragment(final PlaylistFragment playlistFragment) {
		this.playlistFragment = playlistFragment;
		// The adapter is bound and cleared before the streams subscribe, because the search
		// stream's initial value triggers the first load.
		playlistFragment.bindAdapter(this);
		this.clear();
		bindSearchTextChanges(playlistFragment.searchTextChanges());
		bindSortChanges(playlistFragment.sortChanges(sortMode));
		// sortChanges drops the spinner's initial selection, so a saved nonzero mode is applied
		// here directly.
		if (sortMode != 0) {
			applySortMode();
		}
	}

	private void bindSortChanges(final Observable<Integer> sortChanges) {
		// Disposing the old subscription keeps a reattached fragment from delivering each change
		// twice.
		if (this.sortDisposable != null) {
			this.sortDisposable.dispose();
		}
		this.sortDisposable = sortChanges.debounce(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
				.subscribe(sortMode -> {
					this.onSortChanged(sortMode);
				}, LanguageUtils.logError("CloudPlaylistController.textChanges: "));
		activity.getDisposables().add(this.sortDisposable);
	}

	private void onSortChanged(Integer sortMode) {
		this.sortMode = sortMode;
		applySortMode();
	}

	private void applySortMode() {
		switch (sortMode) {
		case 1:
			// Refresh errors go to handleError; the list shown is the repository's hot songs,
			// subscribed right after.
			controller.getRepository().refreshHotSongs(e -> handleError(e));
			this.loadHotSongs();
			break;

		case 2:
			controller.getRepository().refreshNewSongs(e -> handleError(e));
			this.loadNewSongs();
			break;

		case 0:
			// Mode 0 reloads only when the query is empty; results for a nonempty query were
			// already loaded by onSearchTextChanged.
			if (searchQuery == null || searchQuery.length() == 0) {
                this.loadSearch("");
            }
			break;

		default:
			break;
		}
	}

	private void loadHotSongs() {
		final Disposable disposable = this.controller.getRepository().getHotSongs()
				.subscribe(this::showResults, LanguageUtils.logError("CloudPlaylistController.showHotSongs: "));
		listDisposable.set(disposable);
	}

	private void loadNewSongs() {
		final Disposable disposable = this.controller.getRepository().getNewSongs()
				.subscribe(this::showResults, LanguageUtils.logError("CloudPlaylistController.showNewSongs: "));
		listDisposable.set(disposable);
	}

	private void requestPage(final int pageNumber, CharSequence query) {
		// Example: with loadedPage 2, row 80 asks for page 3 and is served, while rows 81 onward
		// ask for page 3 again and are skipped; pages past maxPage are skipped too.
		if (pageNumber <= loadedPage || pageNumber > maxPage) return;

		// Recorded before the request so later getView calls do not repeat it while it is still in
		// flight.
		loadedPage = pageNumber;
		this.loadSearchPage(pageNumber, query);
	}
	
	private void loadSearch(CharSequence query) {
		final Disposable disposable = query.length() == 0 ? this.loadAllSongs() : searchSongs(query);

		listDisposable.set(disposable);
	}

	private Disposable searchSongs(CharSequence query) {
		return this.controller.getRepository().searchSongs(query)
				.subscribe(this::showResults, LanguageUtils.logError("CloudPlaylistController.searchSongs: "));
	}

	private Disposable loadAllSongs() {
		return this.controller.getRepository().getSongs()
				.subscribe(this::showResults, LanguageUtils.logError("CloudPlaylistController.showAllSongs: "));
	}

	private void loadSearchPage(final int pageNumber, final CharSequence query) {
		if (query == null)
			return;

		final Disposable disposable = query.length() == 0 ? this.refreshAllSongsPage(pageNumber) : this.refreshSearchPage(pageNumber, query);
		// Held by the activity, not by listDisposable, so a page refresh is not cancelled when the
		// shown list changes.
		this.activity.getDisposables().add(disposable);
	}

	private Disposable refreshSearchPage(final int pageNumber, final CharSequence query) {
		// startWith(maxPage) emits the current count first, so maxPage is unchanged until the
		// refresh reports one; the songs themselves are not handled here.
		return this.controller.getRepository().refreshSongs(query, pageNumber, e -> handleError(e)).startWith(maxPage)
				.subscribe(pageCount -> {
                    maxPage = pageCount;
                }, LanguageUtils.logError("CloudPlaylistController.refreshSearchSongs: "));
	}

	private void handleError(final Throwable e) {
        this.controller.onRefreshError(e);
		// Resetting paging lets the next displayed row request pages again from the start.
		loadedPage = 0;
		maxPage = Integer.MAX_VALUE;
	}

	private Disposable refreshAllSongsPage(final int nextPage) {
        return this.controller.getRepository()
				.refreshSongs(nextPage, e -> handleError(e))
				.startWith(maxPage)
				.subscribe(
						pageCount -> {
                            maxPage = pageCount;
                        },
						e -> handleError(e));
	}

	private void showResults(final RealmResults<CloudSongData> results) {
		this.clear();
		this.addAll(results);
	}

	private void bindSearchTextChanges(final InitialValueObservable<TextViewTextChangeEvent> textChanges) {
		if (this.searchDisposable != null) {
			this.searchDisposable.dispose();
		}

		this.searchDisposable = textChanges.debounce(400L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread()).map(TextViewTextChangeEvent::text)
				.subscribe(this::onSearchTextChanged,
						LanguageUtils.logError("CloudPlaylistController.textChanges: "));

		this.activity.getDisposables().add(this.searchDisposable);
	}

	private void onSearchTextChanged(CharSequence query) {
		searchQuery = query;
		// An empty query reloads only in mode 0; a one-character query is ignored and leaves the
		// current list in place.
		if (query.length() == 0 && sortMode == 0) {
			this.clear();
			loadedPage = 0;
			this.requestPage(1, query);
			this.loadSearch(query);
		} else if (query.length() >= 2) {
			this.clear();
			// Reset before requestPage(1) so that its guard lets page 1 through.
			loadedPage = 0;
			this.requestPage(1, query);
			this.loadSearch(query);

			// A real search forces mode 0; the spinner reset later reaches onSortChanged(0), which
			// leaves this search list as it is.
			if (sortMode != 0) {
				playlistFragment.resetSortSelection();
				sortMode = 0;
			}
		}
	}
}
