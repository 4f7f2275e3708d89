/*
 * Contract for a song stored through Realm: id, type, localized title and name, length and MIDI
 * notes, read by the playlist adapters and TimeFormatter.
 */
package pl.weldevo.pianos.playlist;

import io.realm.RealmModel;

import java.util.List;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.repository.RepositoryModule;

public interface ISongData extends RealmModel {

	int getId();

	int getClassType();

	String getTitle(String currentLanguage);

	String getTimeString();

	String getFullName(String currentLanguage);

	int getLengthSeconds();

	List<MidiNote> getMidiNotes(RepositoryModule repositoryModule);

	void setTitle(String title);
}
