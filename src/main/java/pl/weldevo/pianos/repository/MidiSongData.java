/*
 * A Realm-stored record of a bundled song. Its fields are filled by Gson from JSON keys named in
 * the @SerializedName annotations, with a title and composer in several languages. getFullName and
 * getTitle pick the Polish fields for "pl" and the English ones for every other code.
 * bestStarsScore carries no JSON annotations; updateGameScore raises it and the playlist adapter
 * draws it as star images. The class reports type 0, which the adapter uses to choose the MIDI row
 * layout.
 */
package pl.weldevo.pianos.repository;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pl.weldevo.pianos.game.GameSongScore;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.playlist.ISongData;
import pl.weldevo.pianos.playlist.TimeFormatter;

public class MidiSongData extends RealmObject implements ISongData {

    public static final String JSON_PATH = "songs_list.json";
    public static final String ID = "id";
    /**
     * The arguments are composer, title and time: composer "Chopin" and title "Nocturne" give
     * "Chopin - Nocturne(" plus the time string plus ")".
     */
    private static final String TITLE_FORMAT = "%s - %s(%s)";
    /**
     * The id is both the Realm primary key and the JSON "id" key, through the ID constant.
     */
    @PrimaryKey
    @Expose
    @SerializedName(ID)
    private int id;
    @Expose
    @SerializedName("midi_file_name")
    private String midiFileName;
    @Expose
    @SerializedName("composer_en")
    private String composerEn;
    @Expose
    @SerializedName("title_en")
    private String titleEn;
    @Expose
    @SerializedName("composer_pl")
    private String composerPl;
    @Expose
    @SerializedName("title_pl")
    private String titlePl;
    @Expose
    @SerializedName("composer_ko")
    private String composerKo;
    @Expose
    @SerializedName("title_ko")
    private String titleKo;
    @Expose
    @SerializedName("composer_ja")
    private String composerJa;
    @Expose
    @SerializedName("title_ja")
    private String titleJa;
    @Expose
    @SerializedName("composer_fr")
    private String composerFr;
    @Expose
    @SerializedName("title_fr")
    private String titleFr;
    @Expose
    @SerializedName("composer_es")
    private String composerEs;
    @Expose
    @SerializedName("title_es")
    private String titleEs;
    /**
     * Annotation order has no effect; these fields map the same way as the ones above.
     */
    @SerializedName("composer_ru")
    @Expose
    private String composerRu;
    @SerializedName("title_ru")
    @Expose
    private String titleRu;
    @SerializedName("composer_de")
    @Expose
    private String composerDe;
    @SerializedName("title_de")
    @Expose
    private String titleDe;
    @SerializedName("composer_pt")
    @Expose
    private String composerPt;
    @SerializedName("title_pt")
    @Expose
    private String titlePt;
    /**
     * TimeFormatter reads this value through getLengthSeconds to build the time string.
     */
    @Expose
    @SerializedName("length_seconds")
    private int lengthSeconds;
    @Expose
    @SerializedName("length_notes")
    private int lengthNotes;
    private int bestStarsScore;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public MidiSongData() {
    }

    @Override
    public int getLengthSeconds() {
        return lengthSeconds;
    }

    public void setLengthSeconds(int lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }

    public int getLengthNotes() {
        return lengthNotes;
    }

    public void setLengthNotes(int lengthNotes) {
        this.lengthNotes = lengthNotes;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMidiFileName() {
        return midiFileName;
    }

    public void setMidiFileName(String midiFileName) {
        this.midiFileName = midiFileName;
    }

    public String getComposerEn() {
        return composerEn;
    }

    public void setComposerEn(String composer) {
        this.composerEn = composer;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String title) {
        this.titleEn = title;
    }

    public String getComposerPl() {
        return composerPl;
    }

    public void setComposerPl(String composerPl) {
        this.composerPl = composerPl;
    }

    public String getTitlePl() {
        return titlePl;
    }

    public void setTitlePl(String titlePl) {
        this.titlePl = titlePl;
    }

    public String getComposerKo() {
        return composerKo;
    }

    public void setComposerKo(String composerKo) {
        this.composerKo = composerKo;
    }

    public String getTitleKo() {
        return titleKo;
    }

    public void setTitleKo(String titleKo) {
        this.titleKo = titleKo;
    }

    public String getComposerJa() {
        return composerJa;
    }

    public void setComposerJa(String composerJa) {
        this.composerJa = composerJa;
    }

    public String getTitleJa() {
        return titleJa;
    }

    public void setTitleJa(String titleJa) {
        this.titleJa = titleJa;
    }

    public String getComposerFr() {
        return composerFr;
    }

    public void setComposerFr(String composerFr) {
        this.composerFr = composerFr;
    }

    public String getTitleFr() {
        return titleFr;
    }

    public void setTitleFr(String titleFr) {
        this.titleFr = titleFr;
    }

    public String getComposerEs() {
        return composerEs;
    }

    public void setComposerEs(String composerEs) {
        this.composerEs = composerEs;
    }

    public String getTitleEs() {
        return titleEs;
    }

    public void setTitleEs(String titleEs) {
        this.titleEs = titleEs;
    }

    public String getComposerRu() {
        return composerRu;
    }

    public void setComposerRu(String composerRu) {
        this.composerRu = composerRu;
    }

    public String getTitleRu() {
        return titleRu;
    }

    public void setTitleRu(String titleRu) {
        this.titleRu = titleRu;
    }

    /**
     * The body is empty, so renaming a bundled song through the adapter leaves its titles as they
     * were.
     */
    @Override
    public void setTitle(String title) {
    }


    @Override
    public RealmList<MidiNote> getMidiNotes(RepositoryModule repositoryModule){
        return null;
    }

    @Override
    public String getFullName(String languageCode) {
        // Switching on a null language code throws NullPointerException. Codes such as "ko" or
        // "de" use the English format even though their own fields exist.
        switch (languageCode) {
            case "pl":
                // A missing Polish field is printed by String.format as the text "null".
                return String.format(TITLE_FORMAT, getComposerPl(), getTitlePl(), getTimeString());
            default:
                return getDefaultPlaylistTitle();
        }
    }

    private String getDefaultPlaylistTitle() {
        return String.format(TITLE_FORMAT, getComposerEn(), getTitleEn(), getTimeString());
    }

    @Override
    public String toString() {
        return "MidiSongData{" +
                "id=" + id +
                ", midiFileName='" + midiFileName + '\'' +
                ", composerEn='" + composerEn + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", lengthSeconds=" + lengthSeconds +
                ", lengthNotes=" + lengthNotes +
                '}';
    }

    public void updateGameScore(GameSongScore score) {
        // Only a higher score is kept: with a best of 2, a new score of 1 leaves 2 and a new score
        // of 3 sets 3. On a Realm-managed object this must run inside a write transaction.
        bestStarsScore = Math.max(bestStarsScore, score.getStars());
    }

    public int getBestStarsScore() {
        return bestStarsScore;
    }

    @Override
    public String getTitle(String languageCode) {
        // The mapping matches getFullName: "pl" gives the Polish title and any other code gives
        // the English one.
        switch (languageCode) {
            case "pl":
                return getTitlePl();
            default:
                return getTitleEn();
        }
    }

    @Override
    public int getClassType() {
        // The value 0 is what the playlist adapter checks before it casts to MidiSongData.
        return 0;
    }

    @Override
    public String getTimeString() {
        // TimeFormatter gets the whole object and reads the length from it, as CloudSongData does.
        return TimeFormatter.formatDuration(this);
    }
}
