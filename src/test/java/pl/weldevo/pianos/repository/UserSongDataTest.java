/*
 * Checks two things about songs made by the user. Their length is the start of the last note in
 * whole seconds plus one. New stored files take the next id above the highest one in Realm. length
 * builds a temporary file from the given notes, or uses an empty UserSongData when given null.
 * createNewUserFile stores each file in the app's Realm.
 */
package pl.weldevo.pianos.repository;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import pl.weldevo.pianos.Host;
import pl.weldevo.pianos.PianoApplication;
import pl.weldevo.pianos.midi.MidiNote;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserSongDataTest {

    @BeforeClass
    public static void songsServer() {
        Host.SERVER.baseUrl();
    }

    private static int length(MidiNote... notes) {
        // A null array means no file is built from notes, so the default length of a new
        // UserSongData is read.
        return notes == null ? new UserSongData().getLengthSeconds()
                : Utils.createTmpUserFile(Arrays.asList(notes), "t").getLengthSeconds();
    }

    @Test
    public void lengthIsTheLastNoteStartInWholeSecondsPlusOne() {
        assertEquals(0, length((MidiNote[]) null));
        assertEquals(0, length());
        assertEquals(1, length(new MidiNote(0, 0, 60, 500)));
        // The notes start at 0 and 9999. Their last start, 9999, divided by 1000 gives 9, plus one
        // is 10. A start of 10000 gives 11.
        assertEquals(10, length(new MidiNote(0, 0, 60, 500), new MidiNote(9999, 0, 62, 500)));
        assertEquals(11, length(new MidiNote(10000, 0, 60, 500)));
    }

    private static List<MidiNote> notes() {
        return Collections.singletonList(new MidiNote(0, 0, 60, 500));
    }

    @Test
    public void newUserFilesTakeTheNextIdAfterTheHighest() {
        Realm realm = PianoApplication.getInstance().getRepositoryModule().getRealm();
        // Id 1 is expected because no user files are stored in Realm yet.
        assertEquals(1, Utils.createNewUserFile(notes(), realm, "a").getId());
        UserSongData second = Utils.createNewUserFile(notes(), realm, "b");
        assertEquals(2, second.getId());
        assertEquals("b", second.getTitle());
        PianoApplication.getInstance().getRepositoryModule().remove(realm.where(UserSongData.class).equalTo("id", 1).findFirst());
        // The next id is the highest stored id plus one, so removing id 1 leaves 2 as the highest
        // and the new file gets 3, not the freed 1.
        assertEquals(3, Utils.createNewUserFile(notes(), realm, "c").getId());
        assertEquals(2, realm.where(UserSongData.class).findAll().size());
    }
}
