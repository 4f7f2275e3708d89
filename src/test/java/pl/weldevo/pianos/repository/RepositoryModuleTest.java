/*
 * Checks how the repository stores songs from the cloud and which of them count as hot. Each test
 * builds a CloudSongBody for song id 7 from JSON, with a duration of 9 seconds.
 * refreshSongIfNeeded must update the one stored Realm object for that id in place, keeping the
 * user's added and liked marks. getHotSongs emits lists of songs created within the last week, and
 * a new list follows each change to the stored songs.
 */
package pl.weldevo.pianos.repository;

import com.google.gson.Gson;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.pianos.*;
import pl.weldevo.pianos.net.CloudSongBody;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RepositoryModuleTest {

    private final RepositoryModule repository = PianoApplication.getInstance().getRepositoryModule();

    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    private static CloudSongBody body(int likes, String name, long createdAt) {
        return new Gson().fromJson(String.format("{\"id\":7,\"name\":\"%s\",\"midi_notes\":\"[]\",\"duration\":9,"
                + "\"likes_count\":%d,\"created_at\":%d}", name, likes, createdAt), CloudSongBody.class);
    }

    @Test
    public void refreshSongIfNeededUpdatesTheStoredSongKeepingMyMarks() {
        repository.refreshSongIfNeeded(body(3, "Song", 100));
        CloudSongData song = song7();
        // The cloud name is the name plus the duration as minutes and seconds.
        assertEquals("Song(00:09)", song.getCloudName());
        // The marks are set inside a Realm transaction, as Realm requires for changes to managed
        // objects.
        repository.getRealm().executeTransaction(r -> {
            song.setAdded(true);
            song.setLiked(true);
        });
        repository.refreshSongIfNeeded(body(4, "Renamed", 100));
        // The second refresh must change the same managed object, not replace it.
        assertSame(song, song7());
        assertEquals("Renamed(00:09) 4", song.getCloudName() + " " + song.getLikesCount());
        assertTrue(song.isAdded() && song.isLiked());
    }

    private CloudSongData song7() {
        return repository.getRealm().where(CloudSongData.class).equalTo("id", 7).findFirst();
    }

    @Test
    public void hotSongsAreThoseOfTheLastWeek() throws Exception {
        long week = 7 * 24 * 3600;
        long now = System.currentTimeMillis() / 1000;
        // A creation time 60 s inside the week makes the song hot.
        repository.refreshSongIfNeeded(body(1, "Hot", now - week + 60));
        List<String> hot = new ArrayList<>();
        repository.getHotSongs().subscribe(songs -> songs.forEach(s -> hot.add(s.getTitle())));
        // The idle lets the subscription deliver its list before the assert.
        Host.idle(50);
        assertEquals("[Hot]", hot.toString());
        hot.clear();
        // This body also has id 7, so it overwrites the hot song's creation time. The next list it
        // produces is then empty.
        repository.refreshSongIfNeeded(body(1, "Old", now - week - 60));
        Host.idle(50);
        assertEquals("[]", hot.toString());
    }
}
