// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): references into a
// local JSON document whose file path is the system property "firebase.database.file".
package com.google.firebase.database;

import com.google.gson.JsonElement;

public final class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        // Path characters are not checked; Firebase rejects . # $ [ and ].
        return new DatabaseReference(path);
    }

    /** The value at a "/"-separated path below an element, or null when missing. */
    static JsonElement resolve(JsonElement element, String path) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            if (element == null || !element.isJsonObject()) return null;
            element = element.getAsJsonObject().get(key);
        }
        return element;
    }
}
