/*
 * A Realm-stored record of a cloud song, keyed by id, that keeps its notes as a JSON string and
 * turns it into a list of MidiNote with Gson on each request. It reports class type 1, which the
 * playlist adapter uses to choose the like-button layout. Display names follow the pattern
 * "name(time)", with the time taken from TimeFormatter.
 */
package pl.weldevo.pianos.repository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Type;
import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;
import pl.weldevo.pianos.playlist.TimeFormatter;

public class CloudSongData extends RealmObject implements ISongData {
    @PrimaryKey
    private int id;
    private String userName;
    private String title;
    private String midiNotes;
    private int lengthSeconds;

    private boolean isLiked;
    private boolean isAdded;
    private long createdAt;
    private int likesCount;
    private boolean deleted;

    public CloudSongData() {
        // With userName null, getFullName falls back to the title until a user name is set.
        setUserName(null);
        setTitle("");
        setMidiNotes("");
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public String getMidiNotes() {
        return midiNotes;
    }

    public void setMidiNotes(String midiNotes) {
        this.midiNotes = midiNotes;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    /**
     * The count is turned into display text by Utils.getLikesString and is shown by the adapter on
     * the like button.
     */
    public String getLikesCountString() {
        return Utils.getLikesString(getLikesCount());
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
        return lengthSeconds;
    }

    public void setLengthSeconds(int lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public List<MidiNote> getMidiNotes(RepositoryModule repositoryModule) {
        // A new Gson is made and the JSON is parsed again on every call, so the returned list is a
        // new object each time.
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<MidiNote> element type at runtime, which
        // a plain List.class cannot express.
        Type listType = new TypeToken<List<MidiNote>>(){}.getType();
        return gson.fromJson(getMidiNotes(), listType);
    }

    @Override
    public String getFullName(String languageCode) {
        String userName = getUserName();
        // A null or empty user name falls back to the title: with userName null and title "Waltz",
        // the result is "Waltz(" plus the time string plus ")".
        String name = userName == null || userName.length() == 0 ? getTitle() : userName;
        return String.format("%s(%s)", name, getTimeString());
    }

    @Override
    public String getTitle(String languageCode) {
        return getTitle();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Unlike getFullName, this always uses the title and never the user name.
     */
    public String getCloudName() {
        return String.format("%s(%s)", getTitle(), getTimeString());
    }

    @Override
    public int getClassType() {
        // The value 1 is what the playlist adapter checks before it casts to CloudSongData.
        return 1;
    }

    @Override
    public String getTimeString() {
        return TimeFormatter.formatDuration(this);
    }

    @Override
    public String toString() {
        return "CloudSongData{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", title='" + title + '\'' +
                ", midiNotes='" + midiNotes + '\'' +
                ", lengthSeconds=" + lengthSeconds +
                ", isLiked=" + isLiked +
                ", isAdded=" + isAdded +
                ", likesCount=" + likesCount +
                ", deleted=" + deleted +
                '}';
    }
}
