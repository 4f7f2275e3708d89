/*
 * Realm-stored record of per-user state: the last song played, a token string, a refresh timestamp
 * and a one-way flag for the add-song dialog. The last song is kept in one of three typed fields,
 * and an integer type tag written by setLastSong tells getLastSong which field to return.
 */
package pl.weldevo.pianos.repository;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pl.weldevo.pianos.playlist.ISongData;

public class UserData extends RealmObject {
    /**
     * Every instance built by the constructor gets this primary key, so they all address the same
     * stored row.
     */
    private static final int USER_DATA_ID = 0;
    @PrimaryKey
    private int id;
    private MidiSongData lastMidiSong;
    private UserSongData lastUserSong;
    private CloudSongData lastCloudSong;
    /**
     * Tag selecting the current song field; it starts at 0, so before any setLastSong the midi
     * field is returned, which is null until set.
     */
    private int songDataClassType;
    private String userToken;
    private long lastRefreshTimestamp;
    private boolean isAddSongDialogShowed;

    public boolean isAddSongDialogShowed() {
        return isAddSongDialogShowed;
    }

    public void setAddSongDialogShowed() {
        this.isAddSongDialogShowed = true;
    }

    public UserData() {
        this.id = USER_DATA_ID;
    }


    public ISongData getLastSong() {
        // songDataClassType: 0 = midi, 1 = cloud, 2 = user song
        switch (songDataClassType){
            case 0:
                return lastMidiSong;
            case 1:
                return lastCloudSong;
            case 2:
                return lastUserSong;
            default:
                return null;
        }
    }

    /**
     * Only the field matching the new tag is overwritten; the other two keep older songs that
     * getLastSong no longer returns.
     */
    public void setLastSong(ISongData song) {
        // The tag is stored before the switch, so a class type outside 0 to 2 stores no song and
        // getLastSong then returns null; a class type that disagrees with the runtime class makes
        // the cast throw ClassCastException.
        songDataClassType = song.getClassType();
        switch (songDataClassType){
            case 0:
                this.lastMidiSong = (MidiSongData) song;
                break;
            case 1:
                this.lastCloudSong = (CloudSongData) song;
                break;
            case 2:
                this.lastUserSong = (UserSongData) song;
                break;
        }

    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public long getLastRefreshTimestampSeconds() {
        return lastRefreshTimestamp;
    }

    public void setLastRefreshTimestampSeconds(long lastRefreshTimestampSeconds) {
        this.lastRefreshTimestamp = lastRefreshTimestampSeconds;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "id=" + id +
                ", lastMidiSong=" + lastMidiSong +
                ", userToken='" + userToken + '\'' +
                ", isAddSongDialogShowed=" + isAddSongDialogShowed +
                ", lastRefreshTimestamp=" + lastRefreshTimestamp +
                '}';
    }
}
