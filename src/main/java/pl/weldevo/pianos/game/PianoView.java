/*
 * Lists what the piano screen offers its caller: resource strings, sound playback, song and dialog
 * display, messages, navigation, and notices of game, dialog and sound state. getDisposables hands
 * out a CompositeDisposable so subscriptions can be tied to the screen.
 */
package pl.weldevo.pianos.game;

import io.reactivex.disposables.CompositeDisposable;

import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.playlist.ISongData;

/**
 * The piano screen as the game controller sees it.
 */
public interface PianoView {

    String getString(int resId);

    void playSound(int soundId);

    void setCurrentSong(ISongData song);

    void onSongRenamed(ISongData song);

    void showDialog(CustomDialog dialog);

    void showInfo(int message);

    void showHome();

    void openDiaryApp();

    void onGameStopped();

    void onScoreDialogClosed();

    void onResumeWithoutSounds();

    void onSoundsReleased();

    void onSoundFailed();

    CompositeDisposable getDisposables();
}
