package pl.weldevo.pianos.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.realm.Realm;
import pl.weldevo.pianos.Host;
import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.PianoApplication;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.keyboard.PianoKeyView;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianounicorn.R;
import songsserver.SongsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Against a server of its own (likes are once per device): the seed plus 95 old "Etude"s, 2 pages of 50. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class CloudPlaylistTest {

    private static SongsServer server;

    @BeforeClass
    public static void songsServer() throws Exception {
        Host.SERVER.baseUrl();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/songsserver/songs.json")), "UTF-8");
        StringBuilder json = new StringBuilder(seed.substring(0, seed.lastIndexOf(']')));
        for (int i = 0; i < 95; i++) {
            json.append(String.format(",{\"id\":%d,\"name\":\"Etude %02d\",\"likes_count\":1,\"created_at\":%d}", 100 + i, i, 1500000000 + i));
        }
        File file = File.createTempFile("songs", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), (json + "]").getBytes("UTF-8"));
        server = new SongsServer(0, file.toPath());
        System.setProperty("songs.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.setProperty("songs.api.url", Host.SERVER.baseUrl());
        server.stop();
    }

    @Test
    public void browseListsTheFirstPageMostLikedFirstThenScrollingFetchesTheNext() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> titles(piano).contains("Etude 00"));
        assertEquals("Twinkle Twinkle Little Star", titles(piano).get(0));
        assertEquals("Ode to Joy", titles(piano).get(1));
        assertFalse(titles(piano).contains("Etude 45"));
        ((ListView) piano.findViewById(R.id.playlistListView)).setSelection(30);
        waitFor(() -> titles(piano).size() == 100);
    }

    @Test
    public void aPageIsRequestedHalfAPageAheadNeverPastTheLast() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        CloudPlaylistController adapter = adapter(piano);
        waitFor(() -> (int) getField(adapter, "maxPage") == 2);
        ListView list = piano.findViewById(R.id.playlistListView);
        adapter.getView(24, null, list);
        assertEquals(1, (int) getField(adapter, "loadedPage"));
        adapter.getView(25, null, list);
        assertEquals(2, (int) getField(adapter, "loadedPage"));
        waitFor(() -> titles(piano).size() == 100);
        adapter.getView(106, null, list);
        assertEquals(2, (int) getField(adapter, "loadedPage"));
    }

    @Test
    public void searchListsTheMatchingSongsAndClearingListsAllAgain() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> titles(piano).size() >= 50);
        TextView search = piano.findViewById(R.id.searchEditText);
        search.setText("j");
        Host.idle(600);
        assertTrue(titles(piano).size() >= 50);
        search.setText("jo");
        waitFor(() -> titles(piano).size() == 1);
        assertEquals("Ode to Joy", titles(piano).get(0));
        search.setText("");
        waitFor(() -> titles(piano).size() >= 50);
    }

    @Test
    public void sortListsHotThenNewSongs() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> titles(piano).size() >= 50);
        Spinner sort = piano.findViewById(R.id.sortInfoSpinner);
        sort.setSelection(1);
        waitFor(() -> titles(piano).size() == 2);
        assertEquals("[Ode to Joy, Fur Elise (opening)]", titles(piano).toString());
        sort.setSelection(2);
        waitFor(() -> titles(piano).size() > 2);
        assertEquals("[Fur Elise (opening), Ode to Joy, Frere Jacques]", titles(piano).subList(0, 3).toString());
    }

    @Test
    public void likeIsSentOnceAndAServerErrorSaysSo() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> titles(piano).size() >= 50);
        CloudSongData twinkle = song(1);
        int likes = twinkle.getLikesCount();
        row(piano, "Twinkle").findViewById(R.id.likeSongButton).performClick();
        waitFor(() -> twinkle.isLiked() && shows(piano, R.string.like_success_info));
        TextView like = row(piano, "Twinkle").findViewById(R.id.likeSongButton);
        assertEquals(String.valueOf(likes + 1), like.getText().toString());
        assertEquals(R.drawable.loadtracks_like_on, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());

        ((ListView) piano.findViewById(R.id.playlistListView)).performItemClick(row(piano, "Twinkle"), 0, 0);
        Host.idle(300);
        piano.findViewById(R.id.likePlayerPianoStatusTextView).performClick();
        Host.idle(100);
        assertTrue(shows(piano, R.string.sound_is_already_liked_info));
        assertEquals(likes + 1, twinkle.getLikesCount());

        CloudSongData gone = new CloudSongData();
        gone.setId(999);
        gone.setTitle("Gone");
        gone.setLikesCount(1000);
        realm().executeTransaction(r -> r.insertOrUpdate(gone));
        openCloud(piano);
        waitFor(() -> titles(piano).contains("Gone"));
        row(piano, "Gone").findViewById(R.id.likeSongButton).performClick();
        waitFor(() -> shows(piano, R.string.like_song_check_internet_connection_info));
        assertFalse(gone.isLiked());
    }

    @Test
    public void addExplainsTheFirstTimeThenTheSongJoinsMyList() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> titles(piano).size() >= 50);
        row(piano, "Jingle").findViewById(R.id.addSongButton).performClick();
        Host.idle(100);
        View dialog = piano.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomDialog).findFirst().get().getView();
        assertEquals(piano.getString(R.string.add_song_to_list_info),
                ((TextView) dialog.findViewById(R.id.dialogTextView)).getText().toString());
        dialog.findViewById(R.id.secondButton).performClick();
        Host.idle(100);
        assertTrue(song(2).isAdded());
        assertTrue(shows(piano, R.string.song_added_to_list_info));
        row(piano, "Jingle").findViewById(R.id.addSongButton).performClick();
        Host.idle(100);
        assertTrue(shows(piano, R.string.song_is_already_on_list_info));
        piano.findViewById(R.id.playlistTitleTextView).performClick();
        Host.idle(100);
        assertSame(song(2), ((ListView) piano.findViewById(R.id.playlistListView)).getAdapter().getItem(0));
    }

    @Test
    public void aCloudSongPlaysAndCanBeLearnt() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> titles(piano).size() >= 50);
        ((ListView) piano.findViewById(R.id.playlistListView)).performItemClick(row(piano, "Twinkle"), 0, 0);
        Host.idle(100);
        assertEquals("Twinkle Twinkle Little Star", text(piano, R.id.playerStatusSecondTextView));
        piano.findViewById(R.id.playButton).performClick();
        waitFor(() -> shadowOf(Host.soundPool()).wasResourcePlayed(Host.resId(67, piano)));
        piano.findViewById(R.id.stopButton).performClick();
        piano.findViewById(R.id.learnToPlay).performClick();
        Host.idle(200);
        assertEquals("Notes: 00/42", text(piano, R.id.playerStatusFirstTextView));
        ViewGroup keys = (ViewGroup) ((ViewGroup) piano.findViewById(R.id.keyboardView)).getChildAt(0);
        for (int i = 0; i < keys.getChildCount(); i++) {
            PianoKeyView key = (PianoKeyView) keys.getChildAt(i);
            assertEquals(key.getKeyNoteData().getMidi() == 60, key.getKeyNoteData().isGoodLesson());
        }
    }

    @Test
    public void atStartDeletedSongsAreMarkedAndMySongsRefreshed() throws Exception {
        CloudSongData scale = new CloudSongData();
        scale.setId(4);
        CloudSongData mine = new CloudSongData();
        mine.setId(3);
        mine.setAdded(true);
        realm().executeTransaction(r -> {
            r.insertOrUpdate(scale);
            r.insertOrUpdate(mine);
        });
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> song(4).isDeleted() && song(3).getTitle().equals("Frere Jacques"));
        assertTrue(song(3).isAdded());
        waitFor(() -> titles(piano).size() >= 50);
        assertFalse(titles(piano).contains(""));
    }

    private static PianoActivity openCloud(PianoActivity piano) throws InterruptedException {
        piano.findViewById(R.id.foldersButton).performClick();
        Host.idle(200);
        piano.findViewById(R.id.cloudListTitleTextView).performClick();
        Host.idle(200);
        return piano;
    }

    private static CloudPlaylistController adapter(PianoActivity piano) {
        return (CloudPlaylistController) ((ListView) piano.findViewById(R.id.playlistListView)).getAdapter();
    }

    private static List<String> titles(PianoActivity piano) {
        CloudPlaylistController adapter = adapter(piano);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getSongAt(i) != null) titles.add(((CloudSongData) adapter.getSongAt(i)).getTitle());
        }
        return titles;
    }

    private static View row(PianoActivity piano, String title) throws InterruptedException {
        ListView list = piano.findViewById(R.id.playlistListView);
        Host.idle(50);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.playlistTextView);
            if (text != null && text.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(PianoActivity piano, int id) {
        return ((TextView) piano.findViewById(id)).getText().toString();
    }

    private static Realm realm() {
        return PianoApplication.getInstance().getRepositoryModule().getRealm();
    }

    private static CloudSongData song(int id) {
        return realm().where(CloudSongData.class).equalTo("id", id).findFirst();
    }

    /** Snackbar messages: a TextView with the text anywhere in the window. */
    private static boolean shows(PianoActivity piano, int message) {
        return hasText(piano.getWindow().getDecorView(), piano.getString(message));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Host.idle(50);
        assertTrue(condition.getAsBoolean());
    }
}
