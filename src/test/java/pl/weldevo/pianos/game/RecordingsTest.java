/*
 * Covers user recordings from start to finish. A song is recorded from the record button, then
 * played, renamed and deleted from the playlist, and also shared to the songs server under its
 * eligibility rules. Each test starts the piano, takes the app's Realm and drives the UI with
 * clicks, each followed by Host.idle. Dialogs are found as the added CustomDialog fragment and
 * confirmed with the second button. Snackbars are read from the decor view. The SnackbarManager
 * singleton is cleared around every test so that no snackbar carries over.
 */
package pl.weldevo.pianos.game;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.realm.Realm;
import pl.weldevo.pianos.Host;
import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.PianoApplication;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.dialog.EditTextDialog;
import pl.weldevo.pianos.keyboard.KeyboardView;
import pl.weldevo.pianos.keyboard.PianoKeyView;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianos.repository.MidiSongData;
import pl.weldevo.pianos.repository.UserSongData;
import pl.weldevo.pianos.repository.Utils;
import pl.weldevo.pianounicorn.R;
import songsserver.SongsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recordings. Sharing adds songs to the server, so the app (its base URL is read when each test's
 * Application is created) is pointed at this class's own empty server, and at Host's again after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class RecordingsTest {

    /**
     * The class's own server. hostServer stops it after the property is switched back.
     */
    private static SongsServer server;
    private PianoActivity piano;
    /**
     * The app's own Realm from its repository module, so queries see what the UI wrote.
     */
    private Realm realm;

    @BeforeClass
    public static void songsServer() throws Exception {
        Host.SERVER.baseUrl();
        server = new SongsServer(0, null);
        System.setProperty("songs.api.url", server.baseUrl());
    }

    @AfterClass
    public static void hostServer() {
        // The property is restored before the server stops, so classes that run later use Host's
        // server again.
        System.setProperty("songs.api.url", Host.SERVER.baseUrl());
        server.stop();
    }

    /** The support library's SnackbarManager outlives each test: a snackbar left showing would queue the next. */
    @After
    public void freshSnackbarManager() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
    }

    @Before
    public void start() throws Exception {
        // Cleared before each test as well as after, which covers a manager left over by an
        // earlier test class.
        freshSnackbarManager();
        piano = Host.startPiano();
        realm = PianoApplication.getInstance().getRepositoryModule().getRealm();
    }

    private String s(int id) {
        return piano.getString(id);
    }

    private int count(Class<? extends io.realm.RealmModel> type) {
        return realm.where(type).findAll().size();
    }

    private UserSongData song(int count, int lastStart, String name) {
        List<MidiNote> notes = new ArrayList<>();
        // Spreads count notes evenly from 0 to lastStart, rising from MIDI 60, each with 500 as
        // the last MidiNote argument. For example, count 3 and lastStart 600 give starts 0, 300
        // and 600 on notes 60, 61 and 62. count must be at least 2, since the step divides by
        // count - 1.
        for (int i = 0; i < count; i++) notes.add(new MidiNote(lastStart * i / (count - 1), 0, 60 + i, 500));
        return Utils.createNewUserFile(notes, realm, name);
    }

    private void click(int id) throws InterruptedException {
        piano.findViewById(id).performClick();
        Host.idle(100);
    }

    private ListView playlist() throws InterruptedException {
        click(R.id.foldersButton);
        return piano.findViewById(R.id.playlistListView);
    }

    /**
     * Presses a button in a newly inflated row view from the list's adapter, then returns the
     * dialog that opened, or null.
     */
    private CustomDialog press(ListView list, int position, int id) throws InterruptedException {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        Host.idle(100);
        return dialog();
    }

    private CustomDialog dialog() {
        for (Fragment f : piano.getSupportFragmentManager().getFragments()) {
            // isAdded skips a CustomDialog that is no longer attached, so null means no dialog is
            // showing.
            if (f instanceof CustomDialog && f.isAdded()) return (CustomDialog) f;
        }
        return null;
    }

    private static String text(CustomDialog dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.dialogTextView)).getText().toString();
    }

    private static void ok(CustomDialog dialog) throws InterruptedException {
        dialog.getView().findViewById(R.id.secondButton).performClick();
        Host.idle(100);
    }

    private void name(CustomDialog dialog, String name) throws InterruptedException {
        // Confirming the empty field must show the short-name error and keep the dialog open. Only
        // then is the name typed and confirmed.
        ok(dialog);
        assertEquals(s(R.string.error_short_track_name), text(dialog));
        ((TextView) dialog.getView().findViewById(R.id.editTextView)).setText(name);
        ok(dialog);
    }

    private PianoKeyView key(int midi) {
        RelativeLayout keys = (RelativeLayout) ((KeyboardView) piano.findViewById(R.id.keyboardView)).getChildAt(0);
        for (int i = 0; ; i++) {
            if (((PianoKeyView) keys.getChildAt(i)).getKeyNoteData().getMidi() == midi) return (PianoKeyView) keys.getChildAt(i);
        }
    }

    private void touch(int midi) throws InterruptedException {
        KeyboardView keyboard = piano.findViewById(R.id.keyboardView);
        Thread.sleep(60);
        // The touch goes at the key's centre, scroll taken away, and 10 px from the top of the
        // keyboard.
        float x = key(midi).getTouchArea().centerX() - keyboard.getScrollX();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
        }
        Host.idle(150);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) Host.idle(50);
        assertTrue(condition.call());
    }

    private void snackbar(int message) throws Exception {
        // The snackbar is added to the decor view asynchronously, so its text view is polled for
        // before being read.
        waitFor(() -> piano.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        TextView snack = piano.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(s(message), snack.getText().toString());
    }

    @Test
    public void recordButtonRecordsKeysAndSavesANamedUserSong() throws Exception {
        ImageView record = piano.findViewById(R.id.recordButton);
        TextView status = piano.findViewById(R.id.playerStatusFirstTextView);
        TextView time = piano.findViewById(R.id.playerStatusSecondTextView);
        playlist().performItemClick(null, 0, 0);
        click(R.id.learnToPlay);
        // Recording during a lesson first asks to stop learning. The answer is confirmed before
        // the clock can start.
        click(R.id.recordButton);
        assertEquals(s(R.string.stop_learning_text), text(dialog()));
        ok(dialog());
        // Once recording starts, the clock ticks to 00:01, the status shows recording, and the
        // button's icon comes from btn_rec_2.
        waitFor(() -> "00:01".equals(time.getText().toString()));
        assertEquals(s(R.string.recording_piano_status), status.getText().toString());
        assertEquals(R.drawable.btn_rec_2, shadowOf(record.getDrawable()).getCreatedFromResId());
        touch(60);
        // The 200 ms of real time between the two touches must show in the stored start times.
        Thread.sleep(200);
        touch(64);
        // Stopping asks for a name, and name() checks the empty-name error before saving "Mine".
        click(R.id.recordButton);
        name(dialog(), "Mine");
        UserSongData song = realm.where(UserSongData.class).findFirst();
        assertEquals("Mine", song.getTitle());
        List<MidiNote> notes = song.getMidiNotes(PianoApplication.getInstance().getRepositoryModule());
        assertEquals(2, notes.size());
        assertEquals(60, notes.get(0).getNoteNumber());
        assertEquals(64, notes.get(1).getNoteNumber());
        assertTrue(notes.get(1).getStartTime() - notes.get(0).getStartTime() >= 200);
        // A second recording with no keys touched opens no name dialog. There is still one user
        // song, and it stays first in the playlist.
        click(R.id.recordButton);
        click(R.id.recordButton);
        assertNull(dialog());
        assertEquals(1, count(UserSongData.class));
        assertEquals(song, playlist().getAdapter().getItem(0));
    }

    @Test
    public void userSongPlaysAndIsRenamedAndDeletedFromThePlaylist() throws Exception {
        // Three notes, 60, 61 and 62, at 0, 300 and 600 ms.
        song(3, 600, "Tune");
        playlist().performItemClick(null, 0, 0);
        assertEquals("Tune", ((TextView) piano.findViewById(R.id.playerStatusSecondTextView)).getText().toString());
        shadowOf(Host.soundPool()).clearPlayed();
        click(R.id.playButton);
        // Playback reaches the last note, 62, before learn mode is entered.
        waitFor(() -> shadowOf(Host.soundPool()).wasResourcePlayed(Host.resId(62, piano)));
        Host.idle(300);
        // In learn mode the first note's key is marked, and a correct touch moves the mark on to
        // 61.
        click(R.id.learnToPlay);
        waitFor(() -> key(60).getKeyNoteData().isGoodLesson());
        touch(60);
        waitFor(() -> key(61).getKeyNoteData().isGoodLesson());
        // Stopping the lesson asks first, and the answer is confirmed before the playlist opens.
        click(R.id.stopButton);
        ok(dialog());
        ListView list = playlist();
        // The edit-name button opens a name dialog that refuses empty input. The new title is
        // written to the stored song.
        name(press(list, 0, R.id.editNameButton), "Renamed");
        assertEquals("Renamed", realm.where(UserSongData.class).findFirst().getTitle());
        // Delete asks for confirmation. Afterwards no user song remains, the first row is a
        // MidiSongData, and a removal snackbar shows.
        ok(press(list, 0, R.id.deleteSongButton));
        assertEquals(0, count(UserSongData.class));
        assertTrue(list.getAdapter().getItem(0) instanceof MidiSongData);
        snackbar(R.string.song_removed_info);
    }

    @Test
    public void shareButtonSendsTheUserSongAndTheCloudSongTakesItsPlace() throws Exception {
        // Ten notes spread over 9000 ms. The next test shows that one note or one millisecond less
        // is refused.
        song(10, 9000, "Long tune");
        ListView list = playlist();
        CustomDialog dialog = press(list, 0, R.id.shareButton);
        assertEquals(s(R.string.add_song_to_playlist_info), text(dialog));
        // After confirming, the user song is uploaded and removed. A CloudSongData with the same
        // title, marked as added, takes its first place in the list.
        ok(dialog);
        snackbar(R.string.song_shared_success_info);
        CloudSongData cloud = realm.where(CloudSongData.class).findFirst();
        assertEquals("Long tune", cloud.getTitle());
        assertTrue(cloud.isAdded());
        assertEquals(0, count(UserSongData.class));
        assertEquals(cloud, list.getAdapter().getItem(0));
    }

    @Test
    public void shareButtonRulesAndServerError() throws Exception {
        // Rows follow creation order. The first has one ms less and the second one note less than
        // the song shared in the previous test. The third is flagged as already shared.
        song(10, 8999, "Short in time");
        song(9, 9000, "Few notes");
        UserSongData nameless = song(10, 9000, "");
        realm.executeTransaction(r -> nameless.setShared(true));
        ListView list = playlist();
        assertEquals(s(R.string.to_short_song_info), text(press(list, 0, R.id.shareButton)));
        assertEquals(s(R.string.to_short_song_info), text(press(list, 1, R.id.shareButton)));
        assertEquals(s(R.string.already_shared_song_info), text(press(list, 2, R.id.shareButton)));
        // the server answers 400 to a song without a name: the app asks to check the connection
        realm.executeTransaction(r -> nameless.setShared(false));
        ok(press(list, 2, R.id.shareButton));
        snackbar(R.string.song_share_error_check_internet_connection_info);
        assertEquals(3, count(UserSongData.class));
        assertEquals(0, count(CloudSongData.class));
    }

    @Test
    public void nameValidatorRefusesOnlyEmptyNames() throws Exception {
        // The validator comes from the activity's private playbackController rather than through a
        // dialog. null and "" are both refused.
        GameController controller = ReflectionHelpers.getField(piano, "playbackController");
        EditTextDialog.TextValidator validator = controller.createNameValidator();
        assertFalse(validator.isValid(null));
        assertFalse(validator.isValid(""));
        assertTrue(validator.isValid("a"));
        assertEquals(s(R.string.error_short_track_name), validator.getErrorText(""));
    }
}
