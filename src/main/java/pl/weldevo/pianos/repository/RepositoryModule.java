/*
 * Central data access for songs and the user record: it holds one lazily opened default Realm and
 * a Retrofit client for the song server. Server calls run on the IO scheduler and are delivered on
 * the main thread, where `refreshSongIfNeeded` merges each received song into Realm. Screens read
 * live Realm queries exposed as Flowables, so they update when a merge commits. Every long-running
 * subscription goes into `compositeDisposable`, and `onDestroy` closes the Realm and clears those
 * subscriptions. `init` starts the startup sync, and `loadMidiFiles` seeds the bundled MIDI songs
 * listed in `songs_list.json`.
 */
package pl.weldevo.pianos.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianos.midi.MidiFileException;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiTrack;
import pl.weldevo.pianos.net.CloudSongBody;
import pl.weldevo.pianos.net.DeletedSongInfo;
import pl.weldevo.pianos.net.RestApi;
import pl.weldevo.pianos.net.UserSongDraftBody;
import pl.weldevo.pianos.playlist.ISongData;
import pl.weldevo.pianos.player.MidiPlayer;
import pl.weldevo.pianos.validation.SongValidator;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import static pl.weldevo.pianos.util.LanguageUtils.logError;

public class RepositoryModule {

    /**
     * Page size sent with text-search requests.
     */
    private static final int SONGS_PER_PAGE_SEARCH = 20;
    private static final String API_BASE_URL = "https://piano-songs.example/api/v1/";
    /**
     * Response header from which the total page count is read for paged requests.
     */
    private static final String X_PAGINATION_PAGE_COUNT = "X-Pagination-Page-Count";
    /**
     * If fewer cloud songs than this are stored locally, `init` fetches the hot and new lists.
     */
    private static final int MIN_SONGS = 100;

    /**
     * Asset folder read by `exportMidis`.
     */
    private static final String EXPORT = "export";
    private static final int MS_IN_SECOND = 1000;
    public static final String MID_SUFFIX = ".mid";
    public static final String MIDI_PATH = "midis";
    public static final String SLASH = "/";
    /**
     * 604800 seconds. It sets the window for hot songs and is the offset for the first
     * deleted-songs refresh.
     */
    private static final int WEEK_IN_SECONDS = 7 * 24 * 60 * 60;
    /**
     * Used both as the server page size in `getSongs(int)` and as the local result limit of the
     * new and hot queries.
     */
    private static final int NEW_OR_HOT_SONGS_COUNT = 50;


    /**
     * Collects the network and merge subscriptions so that `onDestroy` can drop them together; the
     * `takeWhile` checks below test its `isDisposed`.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Opened on first use by `getRealm` and set back to null in `onDestroy`, so a later call opens
     * a fresh instance.
     */
    private Realm realm;
    private final Context context;
    private RestApi restApi;
    /**
     * The Firebase instance id, sent with like requests to identify this installation.
     */
    private final String androidId;
    /**
     * Generic type token for `List<MidiNote>`, needed because Gson cannot see erased generic
     * types.
     */
    private Type midiNotesType;


    /**
     * The REST client and the instance id are set up here, before any method that uses them can
     * run.
     */
    public RepositoryModule(Context context) {
        this.context = context;
        compositeDisposable = new CompositeDisposable();
        createRestApi();
        androidId = FirebaseInstanceId.getInstance()
                .getId();
        midiNotesType = new TypeToken<List<MidiNote>>() {
        }
                .getType();
    }

    /**
     * Sends one server request per locally added cloud song and merges each reply, so added songs
     * pick up edits, like counts and deletion flags.
     */
    private void refreshAddedSongs() {
        for (CloudSongData cloudSongData : getAddedSongs()) {
            compositeDisposable.add(getSong(cloudSongData.getId())
                    .subscribe(this::refreshSongIfNeeded, logError("RepositoryModule.refreshAddedSongs: ")));
        }
    }

    /**
     * Server-side title search; the index and a page size of 20 are passed through to the server
     * unchanged.
     */
    private Flowable<Response<List<CloudSongBody>>> searchSongs(String text,
                                                                int index) {
        return restApi.getCloudSongs(text, index, SONGS_PER_PAGE_SEARCH)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Flowable<CloudSongBody> likeSong(int id) {
        return restApi.likeSong(id, androidId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Flowable<CloudSongBody> getSong(int songId) {
        return restApi.getCloudSong(songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the upload body from a local user song: title, notes as JSON, duration, note count
     * and the stored messaging token. `getUserData` may create the user row here, so this method
     * must not run inside a Realm transaction.
     */
    private Flowable<CloudSongBody> shareSong(UserSongData userSongData) {
        UserSongDraftBody body = new UserSongDraftBody();
        body.setName(userSongData.getTitle());
        body.setMidiNotes(getMidiNotesString(userSongData));
        body.setDuration(userSongData.getLengthSeconds());
        body.setNotesCount(userSongData.getMidiNotes(this)
                .size());
        body.setMessagingToken(getUserData(getRealm()).getUserToken());
        return restApi.shareSong(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passing `midiNotesType` makes Gson write the notes as a JSON array of `MidiNote` objects.
     */
    private String getMidiNotesString(UserSongData userSongData) {
        return new Gson()
                .toJson(userSongData.getMidiNotes(this), midiNotesType);
    }

    private Flowable<Response<List<CloudSongBody>>> getSongs(int index) {
        return restApi.getCloudSongs(index, NEW_OR_HOT_SONGS_COUNT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The base URL comes from the `songs.api.url` system property when it is set, otherwise from
     * the default constant. The RxJava2 adapter is what lets `RestApi` methods return Flowables.
     */
    private void createRestApi() {
        restApi = new Retrofit.Builder().baseUrl(System.getProperty("songs.api.url", API_BASE_URL))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(RestApi.class);
    }

    /**
     * Seeding runs only when the combined playlist is empty, so a single user song or added cloud
     * song also skips it.
     */
    public void loadMidiFiles() {
        if (getPlaylistFiles().isEmpty()) {
            ArrayList<MidiSongData> songsData = loadSongsData();

            for (MidiSongData midiSongData : songsData) {
                try {
                    // Opening and closing the asset descriptor only checks that the `.mid` file
                    // exists. A missing file throws `IOException`, and that song is logged and
                    // skipped.
                    context.getAssets()
                            .openFd(getAssetsPath(midiSongData))
                            .close();
                    // Each valid song is inserted in its own transaction; invalid entries are
                    // dropped silently.
                    if (SongValidator.isValid(midiSongData)) {
                        getRealm().executeTransaction(realm -> realm.insertOrUpdate(midiSongData));
                    }
                } catch (IOException e) {
                    Log.e("devlog", "GameController.GameController" + midiSongData, e);
                }
            }

        }
    }

    /**
     * Parses the bundled song list from assets; if the file can't be read, the stack trace is
     * printed and null is returned.
     */
    private ArrayList<MidiSongData> loadSongsData() {
        ArrayList<MidiSongData> songsData;
        try (InputStreamReader reader = new InputStreamReader(context.getAssets()
                .open("songs_list.json"))) {
            songsData = new Gson().fromJson(reader,
                    new TypeToken<List<MidiSongData>>() {
                    }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            songsData = null;
        }
        return songsData;
    }


    /**
     * The list holds user songs first, then added cloud songs, then bundled MIDI songs, and the
     * playlist shows them in that order.
     */
    public ArrayList<ISongData> getPlaylistFiles() {
        RealmResults<MidiSongData> midiSongData = getRealm().where(MidiSongData.class)
                .findAll();
        RealmResults<UserSongData> userSongData = getRealm().where(UserSongData.class)
                .findAll();
        RealmResults<CloudSongData> cloudSongData = getAddedSongs();
        ArrayList<ISongData> songs = new ArrayList<>();
        songs.addAll(userSongData);
        songs.addAll(cloudSongData);
        songs.addAll(midiSongData);
        return songs;
    }

    private RealmResults<CloudSongData> getAddedSongs() {
        return getRealm().where(CloudSongData.class)
                .equalTo("isAdded", true)
                .findAll();
    }


    /**
     * For example, file name `song` gives `midis/song.mid`.
     */
    private String getAssetsPath(MidiSongData midiSongData) {
        return MIDI_PATH + SLASH + midiSongData.getMidiFileName() + MID_SUFFIX;
    }

    /**
     * The cached instance belongs to the thread that first calls this, as Realm instances are
     * thread-confined.
     */
    public Realm getRealm() {
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }


    /**
     * Reads each bundled MIDI file to compute its length in seconds and its total note count.
     */
    public void loadMidiData() {
        ArrayList<MidiSongData> songs = new ArrayList<>();
        ArrayList<MidiSongData> songsData = loadSongsData();

        for (MidiSongData midiSongData : songsData) {
            try {
                context.getAssets()
                        .openFd(getAssetsPath(midiSongData))
                        .close();
                MidiFile midiFile = getMidiFile(midiSongData.getMidiFileName());
                // Milliseconds are total ticks divided by ticks per millisecond; for example,
                // 96000 ticks at 0.96 ticks/ms gives 100000 ms.
                int msec = (int) ((midiFile.getTotalTicks() /
                        midiFile.getTicksPerMillisecond()));
                // The added 1 rounds part seconds up: 2500 ms gives 3. An exact multiple also
                // gains a second, so 3000 ms gives 4.
                midiSongData.setLengthSeconds(msec / MS_IN_SECOND + 1);
                List<MidiTrack> tracks = midiFile.getTracks();
                int notes = 0;
                // The note count is summed over all tracks, not taken from one track.
                for (MidiTrack midiTrack : tracks) {
                    notes += midiTrack.getNotes()
                            .size();
                }
                midiSongData.setLengthNotes(notes);
                songs.add(midiSongData);
            } catch (IOException e) {
                Log.e("devlog", "GameController.GameController" + midiSongData, e);
            }

        }
        new Gson().toJson(songs);
    }

    @SuppressLint("CheckResult")
    private void exportMidis() throws IOException {
        AssetManager assets = context.getAssets();
        String[] files = assets.list(EXPORT);
        for (String file : files) {
            String assetsStr = EXPORT + SLASH + file;
            MidiFile midiFile = readMidiFile(assetsStr);
            // Drops the last four characters, the `.mid` extension, to get the song name;
            // `song.mid` becomes `song`.
            String substring = file.substring(0, file.length() - 4);
            if (midiFile != null) {
                // `blockingGet` collects the whole note stream into a list on the calling thread
                // before conversion.
                List<MidiNote> midiNotes = MidiPlayer.buildNoteStream(midiFile).toList()
                        .blockingGet();
                double resolution = midiFile.getTicksPerMillisecond();
                // convert note start times from ticks to milliseconds
                for (MidiNote midiNote : midiNotes) {
                    int startTime = midiNote.getStartTime();
                    // For example, a start of 480 ticks at 0.96 ticks/ms becomes 500 ms; the cast
                    // truncates any fraction.
                    int newStartTime = (int) ((double) startTime / resolution);
                    midiNote.setStartTime(newStartTime);
                }
                // The upload subscription is not added to `compositeDisposable`, so `onDestroy`
                // does not cancel it.
                shareSong(Utils.createTmpUserFile(midiNotes, substring)).subscribe(model -> {
                }, logError("RepositoryModule.exportMidis: "));
            }
        }
    }

    public MidiFile getMidiFile(String midiFileName) {
        return readMidiFile(MIDI_PATH + SLASH + midiFileName + MID_SUFFIX);
    }

    /**
     * Loads the whole asset into memory in 1 KB chunks and parses it. It returns null if either
     * reading or parsing fails, so callers must check for null.
     */
    private MidiFile readMidiFile(String path) {
        byte[] data;
        try {
            AssetManager assets = context.getAssets();
            InputStream input = assets.open(path);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // `read` returns -1 at end of stream, which ends the loop.
            while ((len = input.read(buffer, 0, buffer.length)) >= 0) {
                output.write(buffer, 0, len);
            }
            data = output.toByteArray();
            input.close();
        } catch (IOException e) {
            return null;
        }
        try {
            return new MidiFile(data, path);
        } catch (MidiFileException e) {
            return null;
        }
    }

    /**
     * Only a `UserSongData` with the matching id is removed; bundled and cloud songs passed in are
     * left as they are.
     */
    public void remove(ISongData songData) {
        getRealm().executeTransaction(realm -> {
            UserSongData userSongData = realm.where(UserSongData.class)
                    .equalTo("id", songData.getId())
                    .findFirst();
            if (userSongData != null) {
                // Realm does not cascade deletes, so the note objects are removed before their
                // parent.
                userSongData.getMidiNotes()
                        .deleteAllFromRealm();
                userSongData.deleteFromRealm();
            }
        });
    }

    /**
     * Goes through `getUserData`, so the user row is created if it does not exist yet.
     */
    public ISongData getLastSongData() {
        return getUserData(getRealm()).getLastSong();
    }

    public void saveSelectedSong(ISongData songData) {
        // The user row is fetched before the transaction opens because `getUserData` may start its
        // own transaction, and Realm transactions cannot be nested.
        UserData userData = getUserData(getRealm());
        getRealm().executeTransaction(realm -> {
            userData.setLastSong(songData);
            realm.insertOrUpdate(userData);
        });
    }

    /**
     * Returns the single `UserData` row, creating it on first use. A new row's refresh time is set
     * one week back, so the first deleted-songs sync asks for the past week. The row is queried
     * again after the insert so that the managed object is returned, not the unmanaged one.
     */
    public UserData getUserData(Realm realm) {
        UserData userData = realm.where(UserData.class)
                .findFirst();
        if (userData == null) {
            userData = new UserData();
            userData.setLastRefreshTimestampSeconds(System.currentTimeMillis() / MS_IN_SECOND - WEEK_IN_SECONDS);
            UserData finalUserData = userData;
            realm.executeTransaction(realm1 -> realm1.insertOrUpdate(finalUserData));
            userData = realm.where(UserData.class)
                    .findFirst();
        }
        return userData;
    }

    /**
     * An unknown bundled-song id is ignored without error.
     */
    public void updateGameScore(GameSongScore gameSongScore) {
        MidiSongData data = getRealm().where(MidiSongData.class)
                .equalTo("id", gameSongScore.getMidiSongDataId())
                .findFirst();
        if (data != null) {
            getRealm().executeTransaction(realm -> data.updateGameScore(gameSongScore));
        }
    }

    public Flowable<CloudSongBody> shareUserSongData(UserSongData userSongData) {
        return shareSong(userSongData);
    }

    /**
     * First merges the server's copy in its own transaction, so the lookup below finds the row.
     * Then, in one transaction, it marks the song added, deletes the local user song it came from
     * and passes the managed song to the callback.
     */
    public void onSongShared(CloudSongBody cloudSongBody,
                             Consumer<CloudSongData> onDataReadyCallback, UserSongData userSongData) {
        refreshSongIfNeeded(cloudSongBody);
        getRealm().executeTransaction(realm -> {
            CloudSongData data = getCloudSong(cloudSongBody, realm);
            data.setAdded(true);
            realm.where(UserSongData.class)
                    .equalTo("id", userSongData.getId())
                    .findAll()
                    .deleteAllFromRealm();
            if (onDataReadyCallback != null) {
                try {
                    // The callback runs inside the write transaction, so it may change `data`. Its
                    // exceptions are caught so that the transaction still commits.
                    onDataReadyCallback.accept(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private CloudSongData getCloudSong(CloudSongBody cloudSongBody,
                                       Realm realm) {
        return realm.where(CloudSongData.class)
                .equalTo("id", cloudSongBody.getId())
                .findFirst();
    }

    /**
     * Lists non-deleted cloud songs, most liked first and then by title. The async query emits
     * again whenever the stored songs change.
     */
    public Flowable<RealmResults<CloudSongData>> getSongs() {
        return getRealm().where(CloudSongData.class)
                .equalTo("deleted", false)
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the 50 most recently created non-deleted songs.
     */
    public Flowable<RealmResults<CloudSongData>> getNewSongs() {
        return getRealm().where(CloudSongData.class)
                .equalTo("deleted", false)
                .sort("createdAt", Sort.DESCENDING, "title", Sort.ASCENDING)
                .limit(NEW_OR_HOT_SONGS_COUNT)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns songs created within the last week, limited to the 50 most liked.
     */
    public Flowable<RealmResults<CloudSongData>> getHotSongs() {
        return getRealm().where(CloudSongData.class)
                .equalTo("deleted", false)
                .greaterThanOrEqualTo("createdAt", getHotSongsTimeLimit())
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .limit(NEW_OR_HOT_SONGS_COUNT)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses epoch seconds, the same unit as the week constant; at 1000000 s it returns 395200.
     */
    private long getHotSongsTimeLimit() {
        return System.currentTimeMillis() / MS_IN_SECOND - WEEK_IN_SECONDS;
    }

    /**
     * Searches only the local copy by case-insensitive title substring; the matching server fetch
     * is `refreshSongs(CharSequence, int, Consumer)`.
     */
    public Flowable<RealmResults<CloudSongData>> searchSongs(
            CharSequence text) {
        return getRealm().where(CloudSongData.class)
                .equalTo("deleted", false)
                .contains("title", String.valueOf(text), Case.INSENSITIVE)
                .sort("likesCount", Sort.DESCENDING, "title", Sort.ASCENDING)
                .findAllAsync()
                .asFlowable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one page of cloud songs, emits the page count on the returned subject and merges
     * every song. A `PublishSubject` does not replay, so the caller must subscribe before the
     * response is delivered on the main thread.
     */
    public PublishSubject<Integer> refreshSongs(int index,
                                                    Consumer<? super Throwable> onError) {

        PublishSubject<Integer> pagesCount = PublishSubject.create();
        compositeDisposable.add(getSongs(index).doOnNext(cloudSongBodies -> {
                    onPaginationResponse(pagesCount, cloudSongBodies);
                })
                .map(Response::body)
                .flatMap(Flowable::fromIterable)
                .takeWhile(cloudSongBody -> !compositeDisposable.isDisposed())
                .subscribe(this::refreshSongIfNeeded, onError)
        );
        return pagesCount;
    }

    /**
     * Fetches the server's hot list and merges each song, which updates any live local queries.
     */
    public void refreshHotSongs(Consumer<? super Throwable> onError) {
        compositeDisposable.add(restApi.getHotCloudSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Flowable::fromIterable)
                .takeWhile(cloudSongBody -> !compositeDisposable.isDisposed())
                .subscribe(this::refreshSongIfNeeded, onError));
    }

    public void refreshNewSongs(Consumer<? super Throwable> onError) {
        compositeDisposable.add(restApi.getNewCloudSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Flowable::fromIterable)
                .takeWhile(cloudSongBody -> !compositeDisposable.isDisposed())
                .subscribe(this::refreshSongIfNeeded, onError));
    }

    /**
     * Same flow as the paged refresh above, but sends the search text with the page index.
     */
    public PublishSubject<Integer> refreshSongs(CharSequence input,
                                                    int index,
                                                    Consumer<? super Throwable> onError) {
        PublishSubject<Integer> pagesCount = PublishSubject.create();
        Disposable disposable = searchSongs(String.valueOf(input), index).doOnNext(
                cloudSongBodies -> {
                    onPaginationResponse(pagesCount, cloudSongBodies);
                })
                .map(Response::body)
                .flatMap(Flowable::fromIterable)
                .takeWhile(cloudSongBody -> !compositeDisposable.isDisposed())
                .subscribe(this::refreshSongIfNeeded, onError);
        compositeDisposable.add(disposable);
        return pagesCount;
    }

    /**
     * A missing or non-numeric header makes `parseInt` throw `NumberFormatException`, so 0 pages
     * are reported instead.
     */
    private void onPaginationResponse(PublishSubject<Integer> pagesCount,
                                      Response<List<CloudSongBody>> model) {
        int pageCount;
        try {
            pageCount = Integer.parseInt(pagesCount(model));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pageCount = 0;
        }
        pagesCount.onNext(pageCount);
    }

    private String pagesCount(Response<List<CloudSongBody>> model) {
        return model.headers()
                .get(X_PAGINATION_PAGE_COUNT);
    }

    /**
     * Merges one server song into the local row with the same id. A new row is always saved, while
     * an existing row is saved only if at least one tracked field changed.
     */
    public void refreshSongIfNeeded(CloudSongBody songsModel) {
        getRealm().executeTransaction(realm -> {
            CloudSongData cloudSongData = getCloudSong(songsModel, realm);
            boolean edited;
            // An unknown id yields a fresh unmanaged object with `edited` already true, so it is
            // stored whatever the field comparisons find.
            if (cloudSongData == null) {
                edited = true;
                cloudSongData = new CloudSongData();
                cloudSongData.setId(songsModel.getId());
            } else {
                edited = false;
            }
            if (!cloudSongData.getTitle()
                    .equals(songsModel.getName())) {
                cloudSongData.setTitle(songsModel.getName());
                edited = true;
            }
            if (cloudSongData.getLengthSeconds() !=
                    songsModel.getDuration()) {
                cloudSongData.setLengthSeconds(songsModel.getDuration());
                edited = true;
            }
            // a change of the notes alone does not trigger a save
            if (!cloudSongData.getMidiNotes()
                    .equals(songsModel.getMidiNotes())) {
                cloudSongData.setMidiNotes(songsModel.getMidiNotes());
            }
            if (cloudSongData.isDeleted() != songsModel.isDeleted()) {
                cloudSongData.setDeleted(songsModel.isDeleted());
                edited = true;
            }
            if (cloudSongData.getLikesCount() != songsModel.getLikesCount()) {
                cloudSongData.setLikesCount(songsModel.getLikesCount());
                edited = true;
            }

            if (cloudSongData.getCreatedAt() != songsModel.getCreatedAt()) {
                cloudSongData.setCreatedAt(songsModel.getCreatedAt());
                edited = true;
            }
            // A new object is unmanaged and reaches the database only through this call.
            if (edited) {
                realm.insertOrUpdate(cloudSongData);
            }
        });


    }

    /**
     * `clear` disposes the current subscriptions but leaves the composite usable, so later refresh
     * calls can still add to it.
     */
    public void onDestroy() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    public Flowable<CloudSongBody> likeSong(CloudSongData cloudSongData) {
        return likeSong(cloudSongData.getId());
    }

    /**
     * Order: refresh added songs, apply server deletions, then fill the lists if too few songs are
     * stored.
     */
    public void init() {
        refreshAddedSongs();
        refreshDeletedSongs();
        refreshListsIfEmpty();
    }

    /**
     * The count includes songs flagged deleted, so soft-deleted rows still count toward the
     * threshold of 100.
     */
    private void refreshListsIfEmpty() {
        RealmResults<CloudSongData> all = getRealm().where(CloudSongData.class)
                .findAll();
        if (all.size() < MIN_SONGS) {
            refreshHotSongs(throwable -> Log.e("devlog", "RepositoryModule.refreshListsIfEmpty", throwable));
            refreshNewSongs(throwable -> Log.e("devlog", "RepositoryModule.refreshListsIfEmpty", throwable));
        }
    }

    /**
     * Asks the server which songs were deleted since the stored refresh time. For a non-empty
     * reply it records the current time and marks each listed song with a positive id as deleted.
     */
    private void refreshDeletedSongs() {
        UserData userData = getUserData(getRealm());
        long lastRefresh = userData.getLastRefreshTimestampSeconds();
        compositeDisposable.add(restApi.getDeletedSongs(lastRefresh)
                .takeWhile(data -> !compositeDisposable.isDisposed())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(deletedSongInfo -> deletedSongInfo.size() > 0)
                .doOnNext(songInfo -> {
                    // The new refresh time is stored when the batch arrives, before the individual
                    // songs are marked; an empty reply is filtered out earlier and leaves the time
                    // unchanged.
                    getRealm().executeTransaction(realm -> userData.setLastRefreshTimestampSeconds(System.currentTimeMillis() / MS_IN_SECOND));
                })
                .flatMap(Flowable::fromIterable)
                .takeWhile(deletedSongInfo -> !compositeDisposable.isDisposed())
                .map(DeletedSongInfo::getId)
                .filter(id -> id > 0)
                .subscribe(this::deleteSong, logError("RepositoryModule.refreshDeletedSongs: "))
        );
    }

    /**
     * Soft delete: the row stays but gets the deleted flag, which the list and search queries
     * filter out.
     */
    private void deleteSong(Integer id) {
        CloudSongData cloudSongData = getRealm().where(CloudSongData.class)
                .equalTo("id", id)
                .findFirst();
        if (cloudSongData != null) {
            getRealm().executeTransaction(realm -> cloudSongData.setDeleted(true));
        }
    }

    /**
     * Uses its own Realm instance, closed by try-with-resources, instead of the cached one, so it
     * does not depend on the thread that opened the cached instance.
     */
    public void updateUserToken(String userToken) {
        try (Realm realm = Realm.getDefaultInstance()) {
            UserData userData = getUserData(realm);
            realm.executeTransaction(realm1 -> userData.setUserToken(userToken));
        }
    }

    /**
     * Sets only the local liked flag, and does nothing if the song is not stored.
     */
    public void setLiked(CloudSongBody cloudSong) {
        getRealm().executeTransaction(realm -> {
            CloudSongData data = getCloudSong(cloudSong, realm);
            if (data != null) {
                data.setLiked(true);
            }
        });
    }


    /**
     * The song must be a managed object, since its setter is called directly inside the
     * transaction.
     */
    public void addSongToUserList(CloudSongData cloudSongData) {
        getRealm().executeTransaction(realm -> cloudSongData.setAdded(true));
    }


    /**
     * Returns the managed copy stored in Realm, which callers should use instead of the object
     * they passed in.
     */
    public ISongData insertOrUpdate(ISongData song) {
        return getRealm().copyToRealmOrUpdate(song);
    }
}
