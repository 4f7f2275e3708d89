/*
 * Runs the cloud song list against a songs server of its own and checks paging, search, sorting,
 * likes, adding to my list, playing and learning, and the refresh done at start. Before the class
 * runs, it starts that server on a copy of the seed songs with 95 extra songs and points the
 * songs.api.url property at it. Afterwards it points the property back at the shared server. Each
 * test opens the cloud list, then polls through waitFor until the asynchronous loading shows in
 * the adapter, the views or Realm. Realm is read and written directly to set up stored songs and
 * to check the likes, added, deleted and title marks.
 */
package pl.weldevo.pianos.playlist;

import android.view.*;
import android.widget.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.weldevo.pianos.*;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.keyboard.PianoKeyView;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianounicorn.R;
import songsserver.SongsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Own server (a like counts once per device): the seed plus 95 old "Etude"s, 2 pages of 50. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class CloudPlaylistTest {

    private static SongsServer server;

    @BeforeClass
    public static void songsServer() throws Exception {
        Host.SERVER.baseUrl();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/songsserver/songs.json")), "UTF-8");
        // Everything after the seed's last ] is dropped. Since each appended entry starts with a
        // comma, the seed must be a non-empty JSON array.
        StringBuilder json = new StringBuilder(seed.substring(0, seed.lastIndexOf(']')));
        for (int i = 0; i < 95; i++) {
            // The extra songs take ids 100 to 194, have 1 like each, and have creation times that
            // grow with their number, so they come after better-liked songs.
            json.append(String.format(",{\"id\":%d,\"name\":\"Etude %02d\",\"likes_count\":1,\"created_at\":%d}", 100 + i, i, 1500000000 + i));
        }
        File file = File.createTempFile("songs", ".json");
        file.deleteOnExit();
        server = new SongsServer(0, Files.write(file.toPath(), (json + "]").getBytes("UTF-8")));
        // The app reads its songs API address from this property, which sends every test here to
        // this server.
        System.setProperty("songs.api.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The property goes back to the shared server before this server stops, so later test
        // classes don't reach a stopped server.
        System.setProperty("songs.api.url", Host.SERVER.baseUrl());
        server.stop();
    }

    @Test
    public void browseListsPageOneMostLikedFirstAndScrollingFetchesPageTwo() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> titles(piano).contains("Etude 00"));
        assertEquals("[Twinkle Twinkle Little Star, Ode to Joy]", titles(piano).subList(0, 2).toString());
        // Rows from the second page, such as Etude 45, must not be listed before scrolling.
        assertFalse(titles(piano).contains("Etude 45"));
        // Selecting row 30 gets near enough to the end of the first 50 rows to load page two. 100
        // titles means both pages of 50 arrived.
        list(piano).setSelection(30);
        waitFor(() -> titles(piano).size() == 100);
    }

    @Test
    public void aPageIsRequestedHalfAPageAheadNeverPastTheLast() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        CloudPlaylistController adapter = (CloudPlaylistController) list(piano).getAdapter();
        // maxPage and loadedPage are private, so they are read by reflection. Once maxPage is 2,
        // the server has reported two pages.
        waitFor(() -> (int) getField(adapter, "maxPage") == 2);
        // Row 24 is not yet half a page (25 rows) short of the end of page one, so no new page is
        // requested.
        adapter.getView(24, null, list(piano));
        assertEquals(1, (int) getField(adapter, "loadedPage"));
        adapter.getView(25, null, list(piano));
        assertEquals(2, (int) getField(adapter, "loadedPage"));
        waitFor(() -> titles(piano).size() == 100);
        // Row 106 is past every row, but no page past maxPage 2 is requested.
        adapter.getView(106, null, list(piano));
        assertEquals(2, (int) getField(adapter, "loadedPage"));
    }

    @Test
    public void searchListsTheMatchesOfTwoLettersOrMoreAndClearingListsAll() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        TextView search = piano.findViewById(R.id.searchEditText);
        search.setText("j");
        // 600 ms is longer than the 400 ms search debounce. The full list must still be shown, so
        // one letter does not filter.
        Host.idle(600);
        assertTrue(titles(piano).size() >= 50);
        // Of the titles, only Ode to Joy contains "jo".
        search.setText("jo");
        waitFor(() -> titles(piano).toString().equals("[Ode to Joy]"));
        search.setText("");
        waitFor(() -> titles(piano).size() >= 50);
    }

    @Test
    public void sortListsHotThenNewSongs() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        // Both pages are loaded first, so each sort must replace the list instead of adding to it.
        list(piano).setSelection(30);
        waitFor(() -> titles(piano).size() == 100);
        Spinner sort = piano.findViewById(R.id.sortInfoSpinner);
        sort.setSelection(1);
        waitFor(() -> titles(piano).toString().equals("[Ode to Joy, Fur Elise (opening)]"));
        sort.setSelection(2);
        waitFor(() -> titles(piano).toString().startsWith("[Fur Elise (opening), Ode to Joy, Frere Jacques, "));
        // After the last sort, only the first page of 50 is listed.
        assertEquals(50, titles(piano).size());
    }

    @Test
    public void likeIsSentOnceAndAServerErrorSaysSo() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        int likes = song(1).getLikesCount();
        // song(1) is the Realm row with id 1, which is the Twinkle song.
        row(piano, "Twinkle").findViewById(R.id.likeSongButton).performClick();
        waitFor(() -> song(1).isLiked() && shows(piano, R.string.like_success_info));
        TextView like = row(piano, "Twinkle").findViewById(R.id.likeSongButton);
        // The like button's text is the like count, which must rise by one.
        assertEquals(likes + 1 + "", like.getText().toString());
        assertEquals(R.drawable.loadtracks_like_on, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        list(piano).performItemClick(row(piano, "Twinkle"), 0, 0);
        Host.idle(300);
        piano.findViewById(R.id.likePlayerPianoStatusTextView).performClick();
        Host.idle(100);
        // A second like from the player bar gives the already-liked message, and the count stays
        // as it was.
        assertTrue(shows(piano, R.string.sound_is_already_liked_info));
        assertEquals(likes + 1, song(1).getLikesCount());

        // This song is stored only locally. Its like request fails, which must show the
        // check-internet message and leave it unliked.
        store(999, "Gone", false);
        openCloud(piano);
        waitFor(() -> titles(piano).contains("Gone"));
        row(piano, "Gone").findViewById(R.id.likeSongButton).performClick();
        waitFor(() -> shows(piano, R.string.like_song_check_internet_connection_info));
        assertFalse(song(999).isLiked());
    }

    @Test
    public void addExplainsTheFirstTimeThenTheSongJoinsMyList() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        // The first add asks through a CustomDialog, found here among the activity's fragments.
        row(piano, "Jingle").findViewById(R.id.addSongButton).performClick();
        Host.idle(100);
        View dialog = piano.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomDialog).findFirst().get().getView();
        assertEquals(piano.getString(R.string.add_song_to_list_info), text(dialog, R.id.dialogTextView));
        dialog.findViewById(R.id.secondButton).performClick();
        Host.idle(100);
        assertTrue(song(2).isAdded() && shows(piano, R.string.song_added_to_list_info));
        row(piano, "Jingle").findViewById(R.id.addSongButton).performClick();
        Host.idle(100);
        assertTrue(shows(piano, R.string.song_is_already_on_list_info));
        piano.findViewById(R.id.playlistTitleTextView).performClick();
        Host.idle(100);
        // The first item of my list must be the song Realm returns for id 2.
        assertSame(song(2), list(piano).getAdapter().getItem(0));
    }

    @Test
    public void aCloudSongPlaysAndCanBeLearnt() throws Exception {
        PianoActivity piano = openCloud(Host.startPiano());
        list(piano).performItemClick(row(piano, "Twinkle"), 0, 0);
        Host.idle(100);
        View bar = piano.getWindow().getDecorView();
        assertEquals("Twinkle Twinkle Little Star", text(bar, R.id.playerStatusSecondTextView));
        piano.findViewById(R.id.playButton).performClick();
        // Pressing play is shown to work when the sound for MIDI 67 is played.
        waitFor(() -> shadowOf(Host.soundPool()).wasResourcePlayed(Host.resId(67, piano)));
        piano.findViewById(R.id.stopButton).performClick();
        piano.findViewById(R.id.learnToPlay).performClick();
        Host.idle(200);
        // Learning mode counts notes played out of 42, starting at 00.
        assertEquals("Notes: 00/42", text(bar, R.id.playerStatusFirstTextView));
        ViewGroup keys = (ViewGroup) ((ViewGroup) piano.findViewById(R.id.keyboardView)).getChildAt(0);
        for (int i = 0; i < keys.getChildCount(); i++) {
            PianoKeyView key = (PianoKeyView) keys.getChildAt(i);
            // Only the key for MIDI 60 may be flagged as good for the lesson.
            assertEquals(key.getKeyNoteData().getMidi() == 60, key.getKeyNoteData().isGoodLesson());
        }
    }

    @Test
    public void atStartDeletedSongsAreMarkedAndMySongsRefreshed() throws Exception {
        // These two songs are stored before the app starts, so the start-up refresh has to handle
        // them. Song 4 must become deleted, and song 3 must take the server's title while keeping
        // its added mark.
        store(4, "C Major Scale", false);
        store(3, "old name", true);
        PianoActivity piano = openCloud(Host.startPiano());
        waitFor(() -> song(4).isDeleted() && song(3).getTitle().equals("Frere Jacques"));
        assertTrue(song(3).isAdded());
        assertFalse(titles(piano).contains("C Major Scale"));
        // the first launch's user data keeps the time of this refresh
        long refreshed = realm().where(pl.weldevo.pianos.repository.UserData.class).findFirst().getLastRefreshTimestampSeconds();
        assertTrue(refreshed > System.currentTimeMillis() / 1000 - 60);
    }

    /**
     * The cloud list is opened from the folders screen. The method returns only once the first
     * page of at least 50 titles is shown.
     */
    private static PianoActivity openCloud(PianoActivity piano) throws InterruptedException {
        piano.findViewById(R.id.foldersButton).performClick();
        Host.idle(200);
        piano.findViewById(R.id.cloudListTitleTextView).performClick();
        Host.idle(500); // the search (400 ms) and sort (300 ms) debounces
        waitFor(() -> titles(piano).size() >= 50);
        return piano;
    }

    private static ListView list(PianoActivity piano) {
        return piano.findViewById(R.id.playlistListView);
    }

    /**
     * Rows with no song are skipped, so the result holds song titles only, in list order.
     */
    private static List<String> titles(PianoActivity piano) {
        CloudPlaylistController adapter = (CloudPlaylistController) list(piano).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getSongAt(i) != null) titles.add(((CloudSongData) adapter.getSongAt(i)).getTitle());
        }
        return titles;
    }

    /**
     * Only rows that currently have a view are searched, so the wanted row must be on screen. The
     * first idle lets layout finish.
     */
    private static View row(PianoActivity piano, String title) throws InterruptedException {
        Host.idle(50);
        for (int i = 0; i < list(piano).getChildCount(); i++) {
            if (hasText(list(piano).getChildAt(i), title)) return list(piano).getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The result is null when Realm holds no song with that id.
     */
    private static CloudSongData song(int id) {
        return realm().where(CloudSongData.class).equalTo("id", id).findFirst();
    }

    /**
     * insertOrUpdate replaces any stored song with the same id. Each stored song gets 1000 likes.
     */
    private static void store(int id, String title, boolean added) {
        CloudSongData song = new CloudSongData();
        song.setId(id);
        song.setTitle(title);
        song.setAdded(added);
        song.setLikesCount(1000);
        realm().executeTransaction(r -> r.insertOrUpdate(song));
    }

    private static io.realm.Realm realm() {
        return PianoApplication.getInstance().getRepositoryModule().getRealm();
    }

    /**
     * This is true when any text in the window starts with the string resource's text.
     */
    private static boolean shows(PianoActivity piano, int message) {
        return hasText(piano.getWindow().getDecorView(), piano.getString(message));
    }

    /**
     * The search is depth-first through the view tree. A prefix match is enough, so longer
     * messages and texts followed by counts still match.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * The check is polled every 50 ms of idling for up to 10 seconds. The last assert checks it
     * once more, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) Host.idle(50);
        assertTrue(check.getAsBoolean());
    }
}
