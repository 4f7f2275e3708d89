// Stand-in for Realm's io.realm.RealmConfiguration (in-memory, for running under Robolectric/JVM):
// names the "file" (files dir given to Realm.init + "/default.realm") whose in-memory store a Realm opens.
package io.realm;

import java.io.File;

public final class RealmConfiguration {
    private final String path;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, "default.realm").getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public static final class Builder {
        private final String directory;

        /** Like Realm's: takes the files dir given to {@link Realm#init}, which must have been called. */
        public Builder() {
            this.directory = Realm.filesDir();
        }

        /**
         * Checked then dropped; unlike Realm, no migration ever runs.
         */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
