/*
 * Gson fills one song record of the songs API through the SerializedName keys, and callers read it
 * only through getters. The notes come as a single midi_notes string rather than a list, and
 * created_at as a long. getLikesCountString passes the count to Utils.getLikesString, which
 * returns its decimal digits, so 1500 gives "1500".
 */
package pl.weldevo.pianos.net;

import com.google.gson.annotations.SerializedName;

import pl.weldevo.pianos.repository.Utils;

public class CloudSongBody {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("midi_notes")
    private String midiNotes;
    @SerializedName("duration")
    private int duration;
    @SerializedName("likes_count")
    private int likesCount;
    @SerializedName("created_at")
    private long createdAt;
    @SerializedName("deleted")
    private boolean deleted;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMidiNotes() {
        return midiNotes;
    }

    public int getDuration() {
        return duration;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getLikesCountString() {
        return Utils.getLikesString(getLikesCount());
    }
}
