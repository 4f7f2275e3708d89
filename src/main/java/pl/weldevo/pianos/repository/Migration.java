/*
 * Upgrades the stored Realm schema from older versions to the current one by adding classes and
 * fields in version steps. Each step checks `oldVersion` and then increments it, so the next `if`
 * runs in the same call. A version-0 database therefore passes through every step in order, while
 * a version-2 database runs only the last block. The class-name constants are shared with code
 * that looks up these schema entries by name.
 */
package pl.weldevo.pianos.repository;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {
    public static final String USER_SONG_DATA_CLASS = "UserSongData";
    public static final String USER_DATA_CLASS = "UserData";
    public static final String CLOUD_SONG_DATA_CLASS = "CloudSongData";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // A version-0 database has no cloud-song class at all, so it is created here with `id` as
        // its primary key, and the two existing classes get their new flags.
        if (oldVersion == 0) {
            schema.create(CLOUD_SONG_DATA_CLASS)
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("userName", String.class)
                    .addField("title", String.class)
                    .addField("midiNotes", String.class)
                    .addField("lengthSeconds", int.class)
                    .addField("isLiked", boolean.class)
                    .addField("isAdded", boolean.class)
                    .addField("likesCount", int.class)
                    .addField("deleted", boolean.class);

            schema.get(USER_DATA_CLASS)
                    .addField("isAddSongDialogShowed", boolean.class);

            schema.get(USER_SONG_DATA_CLASS)
                    .addField("isShared", boolean.class);
            // Advancing the local version lets the version-1 block below run in this same call.
            oldVersion++;
        }
        if (oldVersion == 1) {
            schema.get(USER_DATA_CLASS).addField("userToken", String.class);
            schema.get(USER_DATA_CLASS).addField("lastRefreshTimestamp", long.class);
            oldVersion++;
        }
        if (oldVersion == 2) {
            RealmObjectSchema cloudSong = schema.get(CLOUD_SONG_DATA_CLASS);
            cloudSong.addField("createdAt", long.class);
            RealmObjectSchema user = schema.get(USER_DATA_CLASS);
            user.addField("songDataClassType", int.class);
            // The link fields point at existing schema classes, so `CloudSongData` must already
            // exist; for databases older than this step, the version-0 block created it.
            user.addRealmObjectField("lastUserSong", schema.get(USER_SONG_DATA_CLASS));
            user.addRealmObjectField("lastCloudSong", schema.get(CLOUD_SONG_DATA_CLASS));

        }
    }
}
