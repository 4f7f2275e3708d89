/*
 * Gson target for one entry of the deleted-songs list, carrying only the song's id.
 */
package pl.weldevo.pianos.net;

import com.google.gson.annotations.SerializedName;

public class DeletedSongInfo {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
