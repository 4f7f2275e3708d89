/*
 * Connects the piano screen (PianoView) with the sound manager, the repository, and the MIDI
 * player and recorder. A BehaviorSubject holds the stage: in stage 0 nothing runs, stage 1 drives
 * the player, and stage 2 the recorder. Button handlers switch on the stage to decide between
 * starting, pausing, confirming or stopping. setRecorder and setPlayer must be called before any
 * stage handler, resume, destroy or onStop, since those use both without null checks. The class
 * also saves, shares, likes, renames, deletes and lists songs through dialogs, Realm transactions
 * and Rx calls, and reports the results with activity.showInfo.
 */
package pl.weldevo.pianos.game;

import android.util.Log;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.dialog.DialogFactory;
import pl.weldevo.pianos.dialog.EditTextDialog;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.net.CloudSongBody;
import pl.weldevo.pianos.player.MidiPlayer;
import pl.weldevo.pianos.player.SoundsManager;
import pl.weldevo.pianos.playlist.ISongData;
import pl.weldevo.pianos.recording.MidiRecorder;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianos.repository.MidiSongData;
import pl.weldevo.pianos.repository.RepositoryModule;
import pl.weldevo.pianos.repository.UserData;
import pl.weldevo.pianos.repository.UserSongData;
import pl.weldevo.pianos.repository.Utils;
import pl.weldevo.pianounicorn.R;

public class GameController {

    private final PianoView activity;
    private final SoundsManager sounds;
    private final RepositoryModule repository;
    private MidiRecorder recorder;
    private MidiPlayer player;
    /**
     * Starts at 0, so getStage can unbox a value before any event has been sent.
     */
    private BehaviorSubject<Integer> stage = BehaviorSubject.createDefault(0);


    public GameController(PianoView activity, SoundsManager sounds, RepositoryModule repository) {
        this.activity = activity;
        this.sounds = sounds;
        this.repository = repository;
        // The repository is initialized as soon as the controller is built.
        repository.init();
    }


    public int getStage() {
        return stage.getValue();
    }

    public void reset() {
        stage.onNext(0);
        activity.onGameStopped();
    }

    public Observable<Integer> observeStage() {
        return stage;
    }


    /**
     * Ends a play-through: the player is reset, the stage moves to 2, and recording starts.
     */
    public void finishPlaying() {
        player.reset();
        stage.onNext(2);
        recorder.startRecording();
    }

    public void onPlayClicked() {
        // While recording, the first press stops the recording. Otherwise the stage returns to 0
        // and the player refreshes its state.
        if (recorder.isRecording()) recorder.stopRecording();
        else {
            stage.onNext(0);
            player.refreshState();
        }
    }


    public void advanceStage() {
        switch (getStage()) {
            case 0:
                // The order is reset, then stage 1, then onSongReady, so observers see stage 1
                // before the player starts the song.
                player.reset();
                stage.onNext(1);
                player.onSongReady();
                break;
            case 1:
                // During playback, restarting needs confirmation; the stage stays 1.
                showStopDialog(v -> {
                    player.restart();
                });
                break;
            case 2:
                // In stage 2, a press first stops an active recording; a press with no recording
                // active starts the song in stage 1.
                if (recorder.isRecording()) recorder.stopRecording();
                else {
                    stage.onNext(1);
                    player.onSongReady();
                }
                break;
        }
    }

    public void setRecorder(MidiRecorder recorder) {
        this.recorder = recorder;
    }

    public void setPlayer(MidiPlayer player) {
        this.player = player;
    }

    /**
     * Class type 0 goes through playMidiSong to load its MIDI file. Other types go through
     * playSong, which also saves the song as selected again.
     */
    private void restoreLastSong() {
        ISongData data = repository.getLastSongData();
        if (data != null) {
            if (data.getClassType() == 0) playMidiSong((MidiSongData) data);
            else playSong(data);
        }
    }

    public void showSaveDialog(List<MidiNote> notes) {
        // The recorded notes are loaded into the player and shown as a temporary song before a
        // name is chosen. Nothing is saved unless the dialog is confirmed with a valid name.
        player.setNotes(notes);

        UserSongData data = Utils.createTmpUserFile(notes, getString(R.string.user_record));

        activity.setCurrentSong(data);
        CustomDialog customDialog = DialogFactory.createEditTextDialog(
                getString(R.string.save_dialog_title),
                getString(R.string.save_dialog_text),
                getString(R.string.cancel),
                getString(R.string.save),
                s -> saveRecording(notes, s),
                createNameValidator());
        activity.showDialog(customDialog);
    }

    private void saveRecording(List<MidiNote> noteList, String s) {
        UserSongData data = Utils.createNewUserFile(noteList, repository.getRealm(), s);
        activity.setCurrentSong(data);

        // The share prompt appears only for recordings of at least 10 seconds and 10 notes.
        // Shorter ones are saved silently.
        if (isLongEnough(data))
            showConfirmDialog(data, null, getString(R.string.save_song_info), getString(R.string.share));
    }

    private String getString(int resource) {
        return activity.getString(resource);
    }

    public EditTextDialog.TextValidator createNameValidator() {
        return new EditTextDialog.TextValidator() {
            @Override
            public boolean isValid(String s) {
                return isValidName(s);
            }

            @Override
            public String getErrorText(String s) {
                return getString(R.string.error_short_track_name);
            }
        };
    }

    private boolean isValidName(String name) {
        // Any non-null, non-empty name passes, including a single space. An empty string shows the
        // short-name error.
        return name != null && name.length() > 0;
    }

    public Disposable bindStopClicks(Observable<Object> stopClicks) {
        // Each stop click runs onStageAction. The caller owns the returned Disposable and must
        // dispose it to stop listening.
        return stopClicks.subscribe(o -> {
            onStageAction();
        });
    }

    /**
     * Unlike onStopClicked, this acts at once with no confirmation dialog, and in stage 1 it only
     * pauses.
     */
    private void onStageAction() {
        switch (getStage()) {
            case 0:
                player.reset();
                break;
            case 1:
                player.pause();
                break;
            case 2:
                recorder.stopRecording();
                break;
        }
    }


    public void playSong(ISongData data) {
        activity.setCurrentSong(data);
        repository.saveSelectedSong(data);
        if (data.getClassType() == 0) {
            playMidiSong((MidiSongData) data);
        } else {
            // Non-MIDI songs provide their notes directly, reading them through the repository.
            player.setNotes(data.getMidiNotes(repository));
        }
    }

    private void playMidiSong(MidiSongData data) {
        player.loadSong(repository.getMidiFile(data.getMidiFileName()));
        player.setSongData(data);
        activity.setCurrentSong(data);
    }


    public void onNotePressed(MidiNote note) {
        // A false result from playNote is treated as the end of the game.
        if (!sounds.playNote(note)) {

            onGameEnded(sounds);
        }
    }

    private void onGameEnded(SoundsManager sounds) {
        player.reset();
        // Tells the view whether the sounds were released or whether a single play failed.
        if (sounds.isReleased()) activity.onSoundsReleased();
        else activity.onSoundFailed();
    }

    public void onKeyPressed(int number) {
        if (!sounds.playSound(number)) {
            onGameEnded(sounds);
        }
    }

    public void destroy() {
        // Stops playback first (discards the recording, stops the player, sets stage 0), then
        // schedules the sound release and closes the repository.
        stopPlayback();
        sounds.scheduleDestroy();
        repository.onDestroy();
    }

    public void resume() {
        // Pairs with destroy: if the sounds are already released the view is told. Otherwise the
        // scheduled release is cancelled, the MIDI files are reloaded and the last song is
        // restored.
        if (sounds.isReleased()) activity.onResumeWithoutSounds();
        else {
            sounds.disableDestroy();
            repository.loadMidiFiles();
            restoreLastSong();
        }
    }


    public void goHome() {
        activity.showHome();
    }


    public void onRestartClicked() {
        showStopDialog(v -> {
            stage.onNext(0);
            player.reset();
        });
    }

    public void deleteSong(ISongData data) {
        // Cloud songs (class type 1) are not removed. Inside a Realm transaction they are unmarked
        // as added and their user name is cleared. Other songs are removed from the repository.
        if (data.getClassType() == 1) {
            repository.getRealm().executeTransaction(realm -> {
                CloudSongData songData = (CloudSongData) data;
                songData.setAdded(false);
                songData.setUserName(null);
            });

        } else {
            repository.remove(data);
        }
        activity.showInfo(R.string.song_removed_info);

    }

    public void renameSong(ISongData data, String name) {
        // For cloud songs the new name is stored as the user name, and the song's own title is
        // kept. For other songs the title itself changes.
        if (data.getClassType() == 1) {
            repository.getRealm().executeTransaction(realm -> {
                CloudSongData songData = (CloudSongData) data;
                songData.setUserName(name);
            });

        } else {
            repository.getRealm().executeTransaction(realm -> data.setTitle(name));
        }

        activity.onSongRenamed(data);

    }

    public void showScoreDialog(final GameSongScore score) {
        String message = getString(R.string.congratulation_dialog_text) + "\n";
        // Example: 2 wrong clicks add a line "<total errors>: 2"; 0 wrong clicks add the no-errors
        // text followed by "!!!" and a blank line.
        int wrongClicks = score.getWrongClicks();
        if (wrongClicks > 0) {
            message = message + getString(R.string.total_errors) + ": " + wrongClicks + "\n";
        } else {
            message = message + getString(R.string.no_errors_info) + "!!!" + "\n\n";
        }
        CustomDialog scoreDialog;
        if (score.isLessonsScore()) {
            // Only lesson scores are stored and shown with stars. getStars returns whatever
            // calculateStars last set, and it is not called here.
            repository.updateGameScore(score);
            scoreDialog = DialogFactory.createWinStarsDialog(
                    getString(R.string.congratulation_dialog_title),
                    message,
                    score.getStars(),
                    getString(R.string.ok_text),
                    WinStarsListener.create(activity));
            activity.showDialog(scoreDialog);
        } else {
            scoreDialog = DialogFactory.createSingleButtonDialog(
                    getString(R.string.congratulation_dialog_title),
                    message,
                    getString(R.string.ok_text),
                    OkListener.create(activity));
            activity.showDialog(scoreDialog);
        }
        // The stage returns to 0 right after the dialog is shown, not when it is dismissed.
        stage.onNext(0);
    }

    private void showStopDialog(View.OnClickListener listener) {
        // The cancel button has no listener. Only the yes button runs the given action.
        CustomDialog dialog = DialogFactory.createSimpleDialog(
                getString(R.string.stop_learning_title),
                getString(R.string.stop_learning_text),
                getString(R.string.cancel),
                getString(R.string.yes_text),
                null, listener);
        activity.showDialog(dialog);
    }

    public void onStopClicked() {

        // Stage 0 stops at once, stage 1 asks for confirmation first, and stage 2 stops an active
        // recording or, if none, stops the game.
        switch (getStage()) {
            case 0:
                player.reset();
                activity.onGameStopped();
                break;
            case 1:
                showStopDialog(v -> {
                    stage.onNext(0);
                    player.reset();
                    activity.onGameStopped();
                });
                break;
            case 2:
                if (recorder.isRecording()) {
                    recorder.stopRecording();
                } else activity.onGameStopped();
                break;
        }
    }

    public void onPauseGame() {
        // Pausing during stage 1 keeps the session. In any other stage playback is stopped.
        if (stage.getValue() != 1) stopPlayback();
    }

    private void stopPlayback() {
        // Any recording not yet saved is thrown away.
        recorder.discardRecording();
        player.stop();
        stage.onNext(0);
        activity.onGameStopped();
    }

    public void onCancelClicked() {
        // After confirmation, finishPlaying switches to stage 2 and starts recording.
        showStopDialog(v -> finishPlaying());
    }

    public void onStop() {
        stopPlayback();
    }

    public void addToPlaylist(ISongData data, Consumer<CloudSongData> consumer) {
        // Cloud songs and user songs already shared get the same already-shared dialog. Otherwise
        // the length check runs before the confirmation.
        if (data.getClassType() == 1) {
            showAlreadySharedDialog();
            return;
        }

        UserSongData playList = (UserSongData) data;

        if (playList.isShared()) {
            showAlreadySharedDialog();
            return;
        }


        if (!isLongEnough(playList)) {
            showTooShortDialog();
            return;
        }

        showConfirmDialog(playList, consumer, getString(R.string.add_song_to_playlist_info), getString(R.string.ok_text));
    }

    private void showTooShortDialog() {
        CustomDialog dialog = DialogFactory.createSingleButtonDialog(
                getString(R.string.information),
                getString(R.string.to_short_song_info),
                getString(R.string.ok_text),
                null);
        activity.showDialog(dialog);
    }

    // A song can be shared only if it has at least 10 seconds and 10 notes
    private boolean isLongEnough(UserSongData data) {
        // Example: a song of 12 seconds with 8 notes fails; one of 10 seconds with 10 notes
        // passes.
        return data.getLengthSeconds() >= 10 && data.getMidiNotes().size() >= 10;

    }

    private void showConfirmDialog(UserSongData userSongData, Consumer<CloudSongData> consumer, String dialogText, String actionOkText) {
        CustomDialog dialog = DialogFactory.createSimpleDialog(
                getString(R.string.information),
                dialogText,
                getString(R.string.cancel),
                actionOkText,
                null, v -> shareSong(userSongData, consumer));
        activity.showDialog(dialog);
    }

    private void showAlreadySharedDialog() {
        CustomDialog dialog = DialogFactory.createSingleButtonDialog(
                getString(R.string.information),
                getString(R.string.already_shared_song_info),
                getString(R.string.ok_text),
                null);
        activity.showDialog(dialog);
    }

    private void shareSong(UserSongData songData, Consumer<CloudSongData> consumer) {
        // On success the repository records the shared song and passes the result to the consumer.
        // The subscription is added to the view's disposables so it ends with the view.
        Disposable disposable = repository.shareUserSongData(songData)
                .subscribe(cloudSongBody -> {
                    repository.onSongShared(cloudSongBody, consumer, songData);
                    activity.showInfo(R.string.song_shared_success_info);

                }, error -> onShareError(error));
        activity.getDisposables().add(disposable);
    }

    private void onShareError(Throwable error) {
        Log.e("jdoe", "GameController.onSongShareError() called with: error = [" + error + "]");
        activity.showInfo(R.string.song_share_error_check_internet_connection_info);
    }

    public RepositoryModule getRepository() {
        return repository;
    }

    public void addSongToList(CloudSongData data, Consumer<Void> consumer) {
        // The explanation dialog is shown only once per user. After that, songs are added straight
        // away.
        UserData userData = repository.getUserData(repository.getRealm());
        if (userData.isAddSongDialogShowed()) {
            addSongNow(data, consumer);
            return;
        }
        showAddSongDialog(data, userData, consumer);
    }

    private void showAddSongDialog(CloudSongData data, UserData userData, Consumer<Void> consumer) {
        CustomDialog dialog = DialogFactory.createSimpleDialog(
                getString(R.string.information),
                getString(R.string.add_song_to_list_info),
                getString(R.string.cancel),
                getString(R.string.ok_text),
                null,
                v -> addSongNow(data, consumer));
        // The flag is set when the dialog is shown, not on confirmation, so cancelling still
        // suppresses it next time.
        repository.getRealm().executeTransaction(realm -> userData.setAddSongDialogShowed());
        activity.showDialog(dialog);
    }

    private void addSongNow(CloudSongData data, Consumer<Void> consumer) {
        // A song already on the list only shows an info message, and the consumer is not called.
        if (data.isAdded()) {
            activity.showInfo(R.string.song_is_already_on_list_info);
            return;
        }
        repository.addSongToUserList(data);
        activity.showInfo(R.string.song_added_to_list_info);
        if (consumer != null) {
            try {
                // An exception from the consumer is printed and ignored, so the song stays added
                // and the message stays shown.
                consumer.accept(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void likeSong(CloudSongData song, Consumer<CloudSongBody> consumer) {
        // Songs already liked skip the network request.
        if (song.isLiked()) {
            activity.showInfo(R.string.sound_is_already_liked_info);
            return;
        }

        Disposable disposable = repository.likeSong(song)
                .subscribe(body -> {
                    onSongLiked(consumer, body);
                }, error -> onLikeError(error));
        activity.getDisposables().add(disposable);

    }

    /**
     * Refreshes the stored song, marks it liked, shows the success message, then hands the
     * response to the consumer, if one is given.
     */
    private void onSongLiked(Consumer<CloudSongBody> consumer, CloudSongBody body) throws Exception {
        repository.refreshSongIfNeeded(body);
        repository.setLiked(body);
        activity.showInfo(R.string.like_success_info);
        if (consumer != null) consumer.accept(body);
    }

    private void onLikeError(Throwable error) {
        Log.e("jdoe", "GameController.onLikeSongError() called with: error = [" + error + "]");
        activity.showInfo(R.string.like_song_check_internet_connection_info);
    }

    /**
     * Public so callers that refresh song lists can report network failures in the same way.
     */
    public void onRefreshError(Throwable error) {
        Log.e("jdoe", "GameController.onRefreshSongsError() called with: error = [" + error + "]");
        activity.showInfo(R.string.load_songs_internet_error_info);
    }

    public void playSound(int soundId) {
        activity.playSound(soundId);
    }
}
