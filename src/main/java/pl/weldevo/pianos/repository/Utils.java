package pl.weldevo.pianos.repository;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;

public class Utils {

    // A user song that is not saved in the database
    public static UserSongData createTmpUserFile(List<MidiNote> notes, String title) {
        UserSongData data = new UserSongData();
        RealmList<MidiNote> midiNotes = new RealmList<>();
        // Copies the note references into a new unmanaged RealmList; the caller's list is not
        // kept.
        midiNotes.addAll(notes);
        data.setMidiNotes(midiNotes);
        data.setTitle(title);
        return data;
    }

    // Saves a user song under the next free id and returns the saved song
    public static UserSongData createNewUserFile(List<MidiNote> notes, Realm realm, String name) {
        UserSongData data = createTmpUserFile(notes, name);
        // Starts at 1, so an empty table gives id 1. Otherwise the id is the highest plus one: ids
        // 1, 2 and 5 give 6.
        int id = 1;
        for (UserSongData song : realm.where(UserSongData.class).findAll()) {
            id = Math.max(id, song.getId() + 1);
        }
        data.setId(id);
        realm.executeTransaction(r -> r.insertOrUpdate(data));
        // Returns the managed object read back from Realm, not the unmanaged data built above.
        return realm.where(UserSongData.class).equalTo("id", id).findFirst();
    }

    public static String getLikesString(int likes) {
        return String.valueOf(likes);
    }
}
