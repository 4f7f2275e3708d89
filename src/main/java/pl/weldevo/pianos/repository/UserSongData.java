package pl.weldevo.pianos.repository;

import io.realm.RealmCollection;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;
import pl.weldevo.pianos.playlist.TimeFormatter;

public class UserSongData extends RealmObject implements ISongData {
    private static final int PULSES_IN_SECOND = 1000;
    @PrimaryKey
    private int id;
    private String title;
    private RealmList<MidiNote> midiNotes;
    private boolean isShared;

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public UserSongData() {
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getLengthSeconds() {
        // A null or empty note list counts as zero length.
        if(midiNotes == null || midiNotes.size() == 0)
        return 0;
        // The last note is taken to be the latest, so the list must be in start-time order.
        MidiNote lastNote = midiNotes.last();
        if (lastNote == null)
            return 0;
        // Integer division drops the fraction, and +1 counts the partial second. For example,
        // start 61500 gives 61 + 1 = 62, and 60000 gives 61.
        return lastNote.getStartTime() / PULSES_IN_SECOND + 1;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A Realm-managed list is copied into detached objects, so callers can use it outside the
     * Realm. An unmanaged list is returned as the same instance.
     */
    @Override
    public List<MidiNote> getMidiNotes(RepositoryModule repositoryModule) {
        if (midiNotes.isManaged())
            return repositoryModule.getRealm().copyFromRealm(midiNotes);
        else return midiNotes;
    }

    /**
     * The languageCode is not used. The result is the title followed by the time string in
     * parentheses.
     */
    @Override
    public String getFullName(String languageCode) {
        return String.format("%s(%s)", getTitle(), getTimeString());
    }

    @Override
    public String getTitle(String languageCode) {
        return title;
    }

    public RealmCollection<MidiNote> getMidiNotes() {
        return midiNotes;
    }

    public void setMidiNotes(RealmList<MidiNote> midiNotes) {
        this.midiNotes = midiNotes;
    }

    @Override
    public String toString() {
        return "UserSongData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", midiNotes=" + midiNotes +
                ", isShared=" + isShared +
                '}';
    }

    /**
     * This must stay 2, the code UserData uses for user songs.
     */
    @Override
    public int getClassType() {
        return 2;
    }

    @Override
    public String getTimeString() {
        return TimeFormatter.formatDuration(this);
    }

}
