// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a single read of
// the local JSON document named by the system property "firebase.database.file", answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        JsonElement root;
        // The file is read on the calling thread, and only the callback waits for the main looper,
        // whereas the SDK never blocks the caller.
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) throw new IllegalStateException("root is not a JSON object");
        } catch (Exception e) {
            DatabaseError error = new DatabaseError("cannot read database file " + file + ": " + e);
            main.post(() -> listener.onCancelled(error));
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(FirebaseDatabase.resolve(root, path));
        main.post(() -> listener.onDataChange(snapshot));
    }
}
