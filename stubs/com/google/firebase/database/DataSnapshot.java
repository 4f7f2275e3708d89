// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): a JSON value
// (from the local document, see FirebaseDatabase) converted to objects with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public final class DataSnapshot {
    private static final Gson GSON = new Gson();
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value == null ? JsonNull.INSTANCE : value;
    }

    /**
     * Gson maps values here, not Firebase's mapper.
     */
    public <T> T getValue(Class<T> valueType) {
        return value.isJsonNull() ? null : GSON.fromJson(value, valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.resolve(value, path));
    }
}
