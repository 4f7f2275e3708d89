/*
 * Fills the playlist list view with one row per song and picks the row layout from the song's
 * class type. Bundled MIDI songs (type 0) show their best-star images, cloud songs (type 1) show a
 * like counter, and every other type shows a share button; ad positions and null songs get an ad
 * row. Each row's buttons pass work to GameController or the activity, and the adapter's contents
 * are updated when results come back. Recycled views are reused only when their string tag matches
 * the layout needed. A row click plays the song, or calls openDiaryApp at an ad position, and then
 * closes the playlist fragment.
 */
package pl.weldevo.pianos.playlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.dialog.DialogFactory;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianos.repository.MidiSongData;
import pl.weldevo.pianounicorn.R;

public class PlaylistSongAdapter extends PlaylistAdapterBase {

    private final String languageCode;
    private final PianoActivity activity;
    private final GameController actions;

    public PlaylistSongAdapter(PianoActivity activity, GameController actions) {
        super(activity, 0);
        this.activity = activity;
        this.actions = actions;
        // The language is read once here, so a later change in settings only shows after a new
        // adapter is built.
        languageCode = activity.getSettingsLanguage();
    }

    public void setSongs(ArrayList<ISongData> songs, PlaylistFragment playlistFragment) {
        playlistFragment.bindAdapter(this);
        // Clearing before addAll replaces the contents instead of appending to the previous list.
        clear();
        addAll(songs);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View rowView;
        final ISongData songData = getSongAt(position);
        // A null song is drawn as an ad row, so getView does not fail on a gap in the data.
        if (isAdPosition(position) || songData == null) {
            rowView = buildAdView(parent, inflater, position);
        } else {
            // class type 0 is a bundled MIDI song
            if (songData.getClassType() == 0) {
                // The cast relies on class type 0 being reported only by MidiSongData; any other
                // type returning 0 would throw ClassCastException here.
                rowView = createMidiElementView(parent, inflater, (MidiSongData) songData, convertView);
            } else {
                rowView = createElementView(parent, inflater, songData, convertView);
            }
            // Every non-ad layout must contain playlistTextView, or the next line fails with a
            // NullPointerException.
            TextView playlistTextView = rowView.findViewById(R.id.playlistTextView);
            String playListName = songData.getFullName(languageCode);
            playlistTextView.setText(playListName);
        }
        return rowView;
    }

    private View createElementView(final ViewGroup parent, LayoutInflater inflater, final ISongData songData, View convertView) {
        View rowView;
        // class type 1 is a song from the cloud
        if (songData.getClassType() == 1) {
            rowView = createCloudElementView(parent, inflater, songData, convertView);
        } else {
            rowView = createShareSongElementView(parent, inflater, songData, convertView);
        }
        return rowView;
    }

    private View createCloudElementView(ViewGroup parent, LayoutInflater inflater, ISongData songData, View convertView) {
        View rowView;
        // The tag keeps layouts apart: a recycled MIDI row tagged "playlist_midi_element" fails
        // this check, so a fresh like-row is inflated instead of reusing views that lack these
        // buttons.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals("playlist_user_element_likes")) {
            rowView = convertView;
        } else {
            rowView = inflater.inflate(R.layout.playlist_user_element_likes, parent, false);
            rowView.setTag("playlist_user_element_likes");
        }
        // Listeners are set again on every bind because a recycled row still holds lambdas that
        // capture the song it showed before.
        rowView.findViewById(R.id.deleteSongButton).setOnClickListener(view -> confirmDelete(songData));
        rowView.findViewById(R.id.editNameButton).setOnClickListener(view -> showRenameDialog(songData));
        final TextView likeButton = rowView.findViewById(R.id.likeSongButton);
        // The cast relies on createElementView sending only class type 1 here.
        CloudSongData cloudSongData = (CloudSongData) songData;
        if (cloudSongData.isLiked()) {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_on, 0, 0, 0);
        } else {
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_off, 0, 0, 0);
        }
        likeButton.setText(cloudSongData.getLikesCountString());
        likeButton.setOnClickListener(view -> likeSong(songData, likeButton));
        return rowView;
    }

    private void likeSong(ISongData songData, TextView likeButton) {
        actions.playSound(20);
        // The callback sets the icon to "on" and shows the returned count, whatever state the
        // button showed before.
        actions.likeSong((CloudSongData) songData, body -> {
            likeButton.setText(body.getLikesCountString());
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_on, 0, 0, 0);
        });
    }

    private View createShareSongElementView(ViewGroup parent, LayoutInflater inflater, final ISongData songData, View convertView) {
        View rowView;
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals("playlist_user_element_share")) {
            rowView = convertView;
        } else {
            rowView = inflater.inflate(R.layout.playlist_user_element_share, parent, false);
            rowView.setTag("playlist_user_element_share");
        }
        rowView.findViewById(R.id.deleteSongButton).setOnClickListener(view -> confirmDelete(songData));
        rowView.findViewById(R.id.editNameButton).setOnClickListener(view -> showRenameDialog(songData));
        rowView.findViewById(R.id.shareButton).setOnClickListener(view -> shareSong(songData));
        return rowView;
    }

    private View createMidiElementView(ViewGroup parent, LayoutInflater inflater, MidiSongData songData, View convertView) {
        View rowView;
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals("playlist_midi_element")) {
            rowView = convertView;
        } else {
            rowView = inflater.inflate(R.layout.playlist_midi_element, parent, false);
            rowView.setTag("playlist_midi_element");
        }
        // Stars are redrawn on every bind so a recycled row does not keep another song's score.
        updateStarImages(songData, rowView.findViewById(R.id.starsLayout));
        return rowView;
    }

    private void updateStarImages(MidiSongData midiSongData, LinearLayout linearLayout) {
        // With a best score of 2 and three star images, i = 0 and 1 get star_2 and i = 2 gets
        // star_1, so the first score-many images are filled.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) linearLayout.getChildAt(i);
            if (midiSongData.getBestStarsScore() <= i) {
                imageView.setImageResource(R.drawable.loadtracks_star_1);
            } else {
                imageView.setImageResource(R.drawable.loadtracks_star_2);
            }
        }
    }

    private void showRenameDialog(final ISongData songData) {
        activity.playSound(18);
        // The name is checked by the validator from GameController, and only the accepted text
        // reaches renameSong.
        CustomDialog dialog = DialogFactory.createEditTextDialog(activity.getString(R.string.change_name_dialog_title),
                activity.getString(R.string.change_name_dialog_text),
                activity.getString(R.string.cancel),
                activity.getString(R.string.ok_text),
                text -> renameSong(songData, text), actions.createNameValidator());
        activity.showDialog(dialog);
    }

    private void renameSong(final ISongData songData, String text) {
        actions.renameSong(songData, text);
        // Refreshing makes visible rows call getFullName again and show the new name.
        notifyDataSetChanged();
    }

    private void shareSong(ISongData songData) {
        activity.playSound(19);
        // Once the song is found, the callback swaps the local entry for its cloud version.
        actions.addToPlaylist(songData, foundSongData -> replaceWithCloudSong(songData, foundSongData));
    }

    private void replaceWithCloudSong(ISongData songData, CloudSongData cloudSongData) {
        remove(songData);
        // Inserting at index 0 puts the shared song at the top of the list.
        insert(cloudSongData, 0);
        notifyDataSetChanged();
    }

    private void confirmDelete(final ISongData songData) {
        activity.playSound(17);
        // Deletion runs only from the confirm button; backing out of the dialog leaves the song in
        // place.
        CustomDialog dialog = DialogFactory.createSimpleDialog(activity.getString(R.string.delete_track_dialog_title),
                activity.getString(R.string.delete_track_dialog_text),
                activity.getString(R.string.no_text),
                activity.getString(R.string.yes_text),
                null, view -> deleteSong(songData));
        activity.showDialog(dialog);
    }

    private void deleteSong(ISongData songData) {
        // The row is removed from the adapter before GameController is told, so it disappears
        // whatever the outcome of the delete.
        remove(songData);
        actions.deleteSong(songData);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.playSound(19);
        // Ad positions are checked first, so getSongAt is never used to play an ad row.
        if (isAdPosition(position)) {
            activity.openDiaryApp();
            activity.closePlaylistFragment();
        } else {
            ISongData projectData = getSongAt(position);
            // A null song is drawn as an ad row but is not handled as an ad here: the click plays
            // the sound and does nothing else.
            if (projectData == null) {
                return;
            }
            actions.playSong(projectData);
            activity.closePlaylistFragment();
        }
    }

}
