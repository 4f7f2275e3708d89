/*
 * Request body that shareSong posts as JSON under the SerializedName keys. It has only setters; a
 * string left unset stays null, which Gson leaves out by default, and an unset int goes out as 0.
 */
package pl.weldevo.pianos.net;

import com.google.gson.annotations.SerializedName;

public class UserSongDraftBody {
    @SerializedName("name")
    private String name;
    @SerializedName("midi_notes")
    private String midiNotes;
    @SerializedName("duration")
    private int duration;
    @SerializedName("notes_count")
    private int notesCount;
    @SerializedName("messaging_token")
    private String messagingToken;

    public void setName(String name) {
        this.name = name;
    }

    public void setMidiNotes(String midiNotes) {
        this.midiNotes = midiNotes;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNotesCount(int notesCount) {
        this.notesCount = notesCount;
    }

    public void setMessagingToken(String messagingToken) {
        this.messagingToken = messagingToken;
    }
}
