/*
 * Runs the main piano screen. It binds the keyboard, the transport buttons, the drawer menu and
 * the status texts, and connects them to a GameController, which is given a MidiPlayer and a
 * MidiRecorder. In onCreate, the button click streams and the keyboard's key events are subscribed
 * into the player, controller and recorder. All these subscriptions go into one
 * CompositeDisposable, which onDestroy clears. The controller calls back through the PianoView,
 * PlayerListener and MidiRecorderListener methods to press and release keys, update the time,
 * score and recording texts, and show dialogs or the playlist fragment. A dialog requested while
 * the activity is stopped waits for the next onStart, and the current song is dropped when checks
 * find its Realm object invalid or unmanaged.
 */
package pl.weldevo.pianos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.RealmObject;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.weldevo.appstore.AppLinks;
import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianos.game.PianoView;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.dialog.DialogFactory;
import pl.weldevo.pianos.keyboard.KeyNoteData;
import pl.weldevo.pianos.keyboard.KeyboardView;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.piano.KeySlider;
import pl.weldevo.pianos.player.MidiPlayer;
import pl.weldevo.pianos.player.PlayerListener;
import pl.weldevo.pianos.player.SoundsManager;
import pl.weldevo.pianos.playlist.CloudPlaylistController;
import pl.weldevo.pianos.playlist.ISongData;
import pl.weldevo.pianos.playlist.PlaylistFragment;
import pl.weldevo.pianos.playlist.PlaylistSongAdapter;
import pl.weldevo.pianos.recording.MidiRecorder;
import pl.weldevo.pianos.recording.MidiRecorderListener;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianos.repository.RepositoryModule;
import pl.weldevo.pianos.settings.SettingsAdapter;
import pl.weldevo.pianos.util.LanguageUtils;
import pl.weldevo.pianounicorn.R;

/**
 * Implements the base class's createAdContainer and getLayoutId, and uses its adController to show
 * interstitials.
 */
public class PianoActivity extends AdUnitIds implements PianoView, PlayerListener, MidiRecorderListener {

    /**
     * These fields are filled by PianoActivity_ViewBinding when ButterKnife.bind runs in onCreate,
     * so none of them may be used before that call.
     */
    @BindView(R.id.keyboardView)
    KeyboardView keyboardView;
    @BindView(R.id.miniPianoLayout)
    View miniPianoLayout;
    @BindView(R.id.shadowImage)
    ImageView shadowImage;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.drawer_menu)
    ConstraintLayout drawerMenuLayout;
    @BindView(R.id.settingsFragmentLayout)
    FrameLayout settingsFragmentLayout;
    @BindView(R.id.mainFragmentLayout)
    FrameLayout mainFragmentLayout;
    @BindView(R.id.settingsTitleTextView)
    TextView settingsTitleTextView;
    @BindView(R.id.playerStatusFirstTextView)
    TextView playerStatusFirstTextView;
    @BindView(R.id.playerStatusSecondTextView)
    TextView playerStatusSecondTextView;
    @BindView(R.id.likePlayerPianoStatusTextView)
    TextView likePlayerPianoStatusTextView;
    @BindView(R.id.addSongPlayerPianoStatusImageVIew)
    ImageView addPlayerPianoStatusImageView;
    @BindView(R.id.playButton)
    ImageView playPauseButton;
    @BindView(R.id.stopButton)
    ImageView stopButton;
    @BindView(R.id.recordButton)
    ImageView recordButton;
    @BindView(R.id.learnToPlay)
    ImageView learnToPlay;
    @BindView(R.id.multiAppsImageView)
    ImageView multiAppsImageView;

    /**
     * Looks the ads container up again on every call instead of caching it; the drawer listener
     * uses it to hide the ad while the drawer is open.
     */
    @Override
    public RelativeLayout createAdContainer() {
        return  findViewById(R.id.adsLayout);
    }

    /**
     * Created in setupDrawer, which onCreate must call before it reads keys per screen and the
     * subtitle flag from it.
     */
    private SettingsAdapter settingsController;
    /**
     * Built first in onCreate so the playlist adapters, player and recorder can take it; the
     * player and recorder are then handed back to it through setPlayer and setRecorder.
     */
    private GameController playbackController;
    private PlaylistSongAdapter playlistLoader;
    private CustomDialog dialog;
    /**
     * True between onStop and onStart; while it is true, showPendingDialog only marks the dialog
     * as pending.
     */
    private boolean stopped;
    /**
     * Set when a dialog was requested while stopped, so onStart knows to show it.
     */
    private boolean dialogPending;
    /**
     * Can be a Realm object, so it is checked with clearCurrentSong before its data is shown.
     */
    private ISongData currentSong;
    /**
     * Non-null while the fragment is held; closePlaylistFragment removes it and sets this to null,
     * and back presses rely on that.
     */
    private PlaylistFragment playlistFragment;
    private CloudPlaylistController cloudPlaylist;
    /**
     * Holds every Rx subscription made here and is also handed out through getDisposables;
     * clearing it in onDestroy ends them all together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Chooses whether showPlaylist uses the cloud controller or local files, and is passed to the
     * fragment in showHome.
     */
    private boolean cloudMode = false;

    @OnClick
    void pianoAdClick() {
        drawerLayout.openDrawer(drawerMenuLayout);
        settingsController.showMoreApps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the audio service exists, its mode is switched to MODE_IN_COMMUNICATION; the volume
        // keys are then pointed at STREAM_MUSIC.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Binding must run before any bound field is used below.
        ButterKnife.bind(this);

        LanguageUtils.updateLocale(this);
        // setupDrawer creates settingsController, which initKeys reads a few lines later, so this
        // call has to stay above it.
        setupDrawer();
        playbackController = new GameController(this, getSoundPlayer(), getRepository());
        playlistLoader = new PlaylistSongAdapter(this, playbackController);
        cloudPlaylist = new CloudPlaylistController(this, playbackController);

        MidiPlayer player = new MidiPlayer(this, playbackController);
        MidiRecorder recorder = new MidiRecorder(this, playbackController);
        playbackController.setPlayer(player);
        playbackController.setRecorder(recorder);

        // The slider is wired both ways: it gets touch events from the keyboard, and the keyboard
        // reports its changes back to it.
        KeySlider keySlider = new KeySlider(
                miniPianoLayout,
                shadowImage
        );

        keySlider.attachTouchListener(
                keyboardView
        );
        keyboardView.setKeyboardChangesListener(keySlider);

        keyboardView.initKeys(settingsController.getKeysPerScreen(), settingsController.isSubtitlesOn());
        // Advancing the stage triggers observeStage, which feeds updatePlayerMode below.
        learnToPlay.setOnClickListener(v -> {
            playSound(17);
            playbackController.advanceStage();
        });

        // doOnNext plays each button's click sound before the subscriber that handles the click
        // reacts.
        Observable<Object> stopButtonClick = RxView.clicks(stopButton)
                .doOnNext(o -> playSound(18));
        Observable<Object> playRecordClick = RxView.clicks(recordButton)
                .doOnNext(o -> playSound(19));
        Observable<Object> playButtonClick = RxView.clicks(playPauseButton)
                .doOnNext(o -> playSound(17));
        // The player gets the unfiltered key stream, while keyEvents gives the controller a
        // filtered copy.
        disposables.add(player.bindKeyEvents(keyboardView.getKeyNoteEvents()));
        disposables.add(player.bindStateChanges(playButtonClick));
        disposables.add(playbackController.bindStopClicks(stopButtonClick));
        disposables.add(recorder.subscribeToState(playRecordClick));
        // State and stage updates are moved to the main thread because their handlers change views
        // and window flags.
        disposables.add(player.getState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updatePlayButton));
        disposables.add(playbackController.observeStage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updatePlayerMode));

        // Resume is called only after every subscription above is in place, so those observers are
        // already attached when it runs.
        playbackController.resume();


        // The left half of the image opens one app, the right half another
        multiAppsImageView.setOnTouchListener((v, event) -> {
            // The full view width, so half of it marks the border between the two link areas.
            int sectionWidth = v.getWidth();
            // Returning true for every event keeps the whole gesture on this view, so the link
            // opens only on release.
            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                return true;
            }
            // Example: with a width of 200, releasing at x=80 opens the first page (80 < 100), and
            // releasing at x=150 opens the second.
            if (event.getY() > 0) {
                if (event.getX() < sectionWidth / 2) {
                    AppLinks.openAppPage(this, "pl.weldevo.uninotepad");
                } else {
                    AppLinks.openAppPage(this, "pl.weldevo.unicornmirror.unicornmirror");
                }
            }
            return true;
        });
    }

    /**
     * Creates the settings adapter and ties drawer state to the game and the ad. Opening the
     * drawer pauses the game and hides the ad; closing it steps settings back and shows the ad
     * again.
     */
    private void setupDrawer() {
        settingsController = new SettingsAdapter(
                this,
                settingsFragmentLayout,
                settingsTitleTextView
        );
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The boolean result is ignored here; the call only resets the settings page when
                // the drawer closes.
                settingsController.handleBack();
                createAdContainer().setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                playbackController.onPauseGame();
                createAdContainer().setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void playSound(int soundId) {
        getSoundPlayer().playSound(soundId);
    }

    /**
     * Status 1 shows the pause icon and keeps the screen on; 0 and 2 show the play icon and allow
     * the screen to turn off; any other value leaves both unchanged.
     */
    private void updatePlayButton(
            int status
    ) {
        switch (status) {
            case 0:
            case 2:
                playPauseButton.setImageResource(R.drawable.btn_play);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 1:
                playPauseButton.setImageResource(R.drawable.btn_pause);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the controller's stage value straight to the keyboard.
     */
    private void updatePlayerMode(
            int status
    ) {
        keyboardView.setPlayerMode(status);
    }

    @OnClick
    void movePianoClick(View view) {
        switch (view.getId()) {
            case R.id.miniPianoLeft:
                playSound(17);
                moveKeyboard(-1);
                break;
            case R.id.miniPianoLeftFast:
                playSound(20);
                moveKeyboard(-7);
                break;
            case R.id.miniPianoRight:
                playSound(17);
                moveKeyboard(1);
                break;
            case R.id.miniPianoRightFast:
                playSound(20);
                moveKeyboard(7);
                break;
            default:
        }
    }

    private void moveKeyboard(int notes) {
        keyboardView.scrollByKeys(notes, true);
    }

    @Override
    protected void onStart() {
        // stopped is cleared before the check, so showPendingDialog actually shows the dialog
        // instead of marking it pending again.
        super.onStart();
        stopped = false;
        if (dialogPending) {
            showPendingDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        // Pauses the game whenever the screen leaves the foreground.
        playbackController.onPauseGame();
    }

    @OnClick
    void openDrawerMenu() {
        playSound(18);
        drawerLayout.openDrawer(drawerMenuLayout);
    }

    @OnClick
    void foldersButtonClick() {
        playSound(19);
        playbackController.goHome();
    }

    @OnClick
    void openAbout() {
        playSound(20);
        settingsController.showAbout();
    }

    @OnClick
    void openMoreApps() {
        playSound(17);
        settingsController.showMoreApps();
    }

    @OnClick
    void openRateUs() {
        playSound(17);
        AppLinks.openAppPage(this, getPackageName());
    }

    @OnClick
    void showSettings() {
        playSound(18);
        settingsController.showSettings();
    }

    @OnClick
    void closeDrawerMenu() {
        if (settingsController.handleBack()) {
            return;
        }
        playSound(19);
        drawerLayout.closeDrawer(drawerMenuLayout);
    }

    @Override
    public void onBackPressed() {
        if (closePlaylistFragment()) {
            return;
        }
        if (settingsController.handleBack()) {
            settingsTitleTextView.setText(R.string.settings);
            return;
        }
        if (drawerLayout.isDrawerOpen(drawerMenuLayout)) {
            drawerLayout.closeDrawer(drawerMenuLayout);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the disposables stops the Rx callbacks into views before the controller is
        // destroyed.
        disposables.clear();
        playbackController.destroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.piano_activity;
    }

    @Override
    public void onNotePlayed(MidiNote note) {
        keyboardView.releaseNote(note);
    }

    @Override
    public void onNoteRange(
            int lowest,
            int highest
    ) {
        // Re-centres the keyboard scroll on the song's note range.
        keyboardView.setScrollCenter(lowest, highest);
    }

    @Override
    public void onNoteToHit(MidiNote note) {
        keyboardView.pressNote(note);
    }

    @Override
    public void onPositionChanged(long currentPosition) {
        if (currentSong == null) {
            return;
        }
        if (clearCurrentSong()) {
            return;
        }
        playerStatusFirstTextView.setText(formatTimeRange(currentPosition, currentSong.getLengthSeconds()));
    }

    // Drops the current song once its Realm object is no longer usable
    public boolean clearCurrentSong() {
        // Returns true after blanking both status lines; callers then return at once instead of
        // reading the song.
        if (!RealmObject.isValid(currentSong) || !RealmObject.isManaged(currentSong)) {
            currentSong = null;
            playerStatusFirstTextView.setText("");
            playerStatusSecondTextView.setText("");
            return true;
        }
        return false;
    }

    @Override
    public void onScoreChanged(GameSongScore songScore) {
        playerStatusFirstTextView.setText(String.format(
                Locale.US,
                "%s: %02d/%02d",
                getString(R.string.notes),
                songScore.getGoodClicks(),
                songScore.getNotesLength()
        ));
    }

    public void changeLanguage(String language) {
        // Changes the default locale and the resources configuration, then recreate rebuilds the
        // activity so every string is loaded again in the new language.
        Configuration conf = new Configuration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        conf.locale = locale;
        getResources().updateConfiguration(conf, null);
        recreate();
    }

    public void setKeysPerScreen(int keysPerScreen) {
        keyboardView.setVisibleKeys(keysPerScreen);
    }

    @Override
    public void onRecordingStopped() {
        recordButton.setImageResource(R.drawable.btn_rec_1);
    }

    @Override
    public void onTick(long seconds) {
        if (seconds <= 1) {
            likePlayerPianoStatusTextView.setVisibility(View.GONE);
            addPlayerPianoStatusImageView.setVisibility(View.GONE);
        }
        playerStatusFirstTextView.setText(getString(R.string.recording_piano_status));
        playerStatusSecondTextView.setText(formatSeconds(seconds));
        // The record button blinks every second
        if (seconds % 2 == 0) {
            recordButton.setImageResource(R.drawable.btn_rec_1);
        } else {
            recordButton.setImageResource(R.drawable.btn_rec_2);
        }
    }

    public String formatSeconds(long seconds) {
        // Splits the seconds into whole minutes and the rest, for example 125 gives 2 and 5, which
        // prints "02:05". Minutes above 99 print more digits.
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        seconds -= TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public String formatTimeRange(long seconds1, long seconds2) {
        // Each value is split the same way as in formatSeconds, for example 65 and 130 give
        // "01:05/02:10".
        long minutes1 = TimeUnit.SECONDS.toMinutes(seconds1);
        seconds1 -= TimeUnit.MINUTES.toSeconds(minutes1);
        long minutes2 = TimeUnit.SECONDS.toMinutes(seconds2);
        seconds2 -= TimeUnit.MINUTES.toSeconds(minutes2);
        return String.format(Locale.US, "%02d:%02d/%02d:%02d", minutes1, seconds1, minutes2, seconds2);
    }

    @Override
    public Observable<KeyNoteData> keyEvents() {
        // Keeps only events for which isNotUpAction returns true.
        return keyboardView.getKeyNoteEvents()
                .filter(KeyNoteData::isNotUpAction);
    }

    @Override
    public void showHome() {
        if (playlistFragment == null) {
            playlistFragment = new PlaylistFragment();
        }
        playlistFragment.setCloudMode(cloudMode);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mainFragmentLayout, playlistFragment)
                .commit();
    }

    public SoundsManager getSoundPlayer() {
        // Sounds and the repository are application-wide singletons, so they outlive this activity
        // across recreate.
        return PianoApplication.getInstance().getSoundsManager();
    }

    private RepositoryModule getRepository() {
        return PianoApplication.getInstance().getRepositoryModule();
    }

    @Override
    public void onResumeWithoutSounds() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onSoundsReleased() {
        dismissDialog();
        dialog = DialogFactory.createSingleButtonDialog(
                getString(R.string.warning_dialog_title),
                getString(R.string.sound_error_info),
                getString(R.string.ok_text),
                () -> {
                    startActivity(new Intent(this, SplashActivity.class));
                    finish();
                }
        );
        showPendingDialog();
    }

    @Override
    public void onSoundFailed() {
        dismissDialog();
        dialog = DialogFactory.createSingleButtonDialog(
                getString(R.string.warning_dialog_title),
                getString(R.string.sounds_loading_not_finished),
                getString(R.string.ok_text),
                null
        );
        showPendingDialog();
    }

    /**
     * Needs a non-null dialog. When stopped, the dialog is only marked pending and shown later by
     * onStart.
     */
    public void showPendingDialog() {
        dialogPending = stopped;
        if (!stopped) {
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void setCurrentSong(ISongData song) {
        if (song.getClassType() == 1) {
            if (!RealmObject.isValid(song) || !RealmObject.isManaged(song)) {
                return;
            }
            likePlayerPianoStatusTextView.setVisibility(View.VISIBLE);
            CloudSongData cloudSongData = (CloudSongData) song;
            // After the like request completes, updateLikeStatus re-reads the count from the song
            // and switches to the filled icon.
            likePlayerPianoStatusTextView.setOnClickListener(view -> {
                playSound(17);
                playbackController.likeSong(
                        cloudSongData,
                        body->updateLikeStatus(cloudSongData)
                );
            });
            likePlayerPianoStatusTextView.setText(cloudSongData.getLikesCountString());
            if (cloudSongData.isLiked()) {
                likePlayerPianoStatusTextView.setCompoundDrawables(
                        loadScaledDrawable(R.drawable.loadtracks_like_on),
                        null,
                        null,
                        null
                );
            } else {
                likePlayerPianoStatusTextView.setCompoundDrawables(
                        loadScaledDrawable(R.drawable.loadtracks_like_off),
                        null,
                        null,
                        null
                );
            }
            // The add button shows only for songs not yet added, and its callback hides it again
            // once the request answers.
            if (!cloudSongData.isAdded()) {
                addPlayerPianoStatusImageView.setVisibility(View.VISIBLE);
                addPlayerPianoStatusImageView.setOnClickListener(view -> {
                    playSound(17);
                    playbackController.addSongToList(
                            cloudSongData,
                            cloudResponse
                                    -> addPlayerPianoStatusImageView.setVisibility(View.GONE)
                    );
                });
            } else {
                addPlayerPianoStatusImageView.setVisibility(View.GONE);
            }
        } else {
            likePlayerPianoStatusTextView.setVisibility(View.GONE);
            addPlayerPianoStatusImageView.setVisibility(View.GONE);
        }
        currentSong = song;
        playerStatusFirstTextView.setText(
                formatTimeRange(
                        0L,
                        song.getLengthSeconds()
                )
        );

        playerStatusSecondTextView.setText(
                song.getTitle(
                        getSettingsLanguage()
                )
        );
    }

    private Drawable loadScaledDrawable(int drawable) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a square of
        // the song title height.
        Drawable dr =getResources().getDrawable(drawable);
        int size  = getResources().getDimensionPixelSize(R.dimen.piano_song_title_height);
        dr.setBounds(0,0,size , size);
        return  dr;
    }

    private void updateLikeStatus(CloudSongData song) {
        // Always shows the liked icon; it runs only after a like request succeeds.
        likePlayerPianoStatusTextView.setText(song.getLikesCountString());
        likePlayerPianoStatusTextView.setCompoundDrawables(
                loadScaledDrawable(R.drawable.loadtracks_like_on),
                null,
                null,
                null
        );
    }

    @Override
    public void showDialog(CustomDialog dialog) {
        // Any open dialog is dismissed first, so only one is held in the dialog field at a time.
        dismissDialog();
        this.dialog = dialog;
        this.dialog.setActivity(this);
        showPendingDialog();
    }

    @Override
    public void openDiaryApp() {
        playSound(20);
        AppLinks.openAppPage(this, "pl.weldevo.diaryunicorn");
    }

    @Override
    public void onSongRenamed(ISongData song) {
        if (isSameSong(song)) {
            currentSong = song;
        }
    }

    @Override
    public void onGameStopped() {
        recordButton.setImageResource(R.drawable.btn_rec_1);
        if (currentSong != null) {
            if (clearCurrentSong()) {
                return;
            }
            setCurrentSong(currentSong);
        } else {
            playerStatusFirstTextView.setText("");
            playerStatusSecondTextView.setText("");
        }
    }

    @Override
    public void onScoreDialogClosed() {
        // An interstitial is shown only when the settings adapter says so.
        if (settingsController.shouldShowAd()) {
            adController.showInterstitial();
        }
    }

    public boolean isSameSong(ISongData song) {
        // Songs match when both class type and id are equal; without a current song nothing
        // matches.
        if (currentSong == null) {
            return false;
        }
        return currentSong.getClassType() == song.getClassType()
                && song.getId() == currentSong.getId();
    }

    private void dismissDialog() {
        // Sets the field to null so a later dismissDialog call does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public String getSettingsLanguage() {
        return SettingsAdapter.getSavedLanguage(this);
    }

    public void setSubtitles(boolean value) {
        keyboardView.setPianoSubtitlesOn(value);
    }

    public void showPlaylist(PlaylistFragment fragment) {
        // In cloud mode the cloud controller fills the fragment; otherwise the local playlist
        // files are loaded into it.
        playlistFragment = fragment;
        if (cloudMode) {
            cloudPlaylist.attachFragment(fragment);
        } else {
            playlistLoader.setSongs(
                    getRepository().getPlaylistFiles(),
                    fragment
            );
        }
    }

    public boolean closePlaylistFragment() {
        // Returns whether a fragment was removed, which lets onBackPressed consume the press.
        if (playlistFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(playlistFragment)
                    .commit();
            playlistFragment = null;
            return true;
        }
        return false;
    }

    public void showLocalPlaylist() {
        // Loads local files into the held fragment and remembers the mode for later showHome and
        // showPlaylist calls.
        playlistLoader.setSongs(
                getRepository().getPlaylistFiles(),
                playlistFragment
        );
        cloudMode = false;
    }

    public void showCloudPlaylist() {
        // Attaches the held fragment to the cloud playlist and switches the remembered mode to
        // cloud.
        cloudPlaylist.attachFragment(
                playlistFragment
        );
        cloudMode = true;
    }

    @Override
    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    public void showInfo(int message) {
        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_LONG).show();
    }
}
