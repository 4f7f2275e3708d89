/*
 * Checks where PlaylistAdapterBase puts ad rows among songs and how list positions map back to
 * songs. The helper builds an adapter with no click handling and fills it with songs whose ids are
 * 0 upward. An ad row follows the 3rd song and then every 16th after it, at positions 3, 19, 35
 * and on. An ad row has no song.
 */
package pl.weldevo.pianos.playlist;

import android.view.View;
import android.widget.AdapterView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.weldevo.pianos.Host;
import pl.weldevo.pianos.repository.MidiSongData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterBaseTest {

    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    private static PlaylistAdapterBase adapter(int songs) {
        // onItemClick has to be overridden to make an instance, but these tests never click.
        PlaylistAdapterBase adapter = new PlaylistAdapterBase(RuntimeEnvironment.getApplication(), 0) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };
        for (int i = 0; i < songs; i++) {
            MidiSongData song = new MidiSongData();
            song.setId(i);
            adapter.add(song);
        }
        return adapter;
    }

    @Test
    public void adRowAtEvery16thPlaceFromThe4th() {
        // Each pair is a song count and the expected row count. For 18 songs: songs 0 to 2 take
        // rows 0 to 2, an ad takes row 3, and 15 songs take rows 4 to 18. Once song 18 is added,
        // an ad takes row 19, for 20 rows. With 3 songs, an ad already follows the last song.
        int[][] songsToRows = {{2, 2}, {3, 4}, {16, 17}, {18, 20}, {34, 37}};
        for (int[] pair : songsToRows) assertEquals(pair[1], adapter(pair[0]).getCount());
        PlaylistAdapterBase adapter = adapter(34);
        int song = 0;
        for (int i = 0; i < 37; i++) {
            boolean ad = i == 3 || i == 19 || i == 35;
            assertEquals(ad, adapter.isAdPosition(i));
            ISongData at = adapter.getSongAt(i);
            // An ad row gives a null song, written as -1 here. The other rows must give ids 0, 1,
            // 2 and on in order.
            assertEquals(ad ? -1 : song++, at == null ? -1 : at.getId());
        }
    }
}
