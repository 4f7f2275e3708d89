// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage): references to files that never download.
package com.google.firebase.storage;

public final class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        // Checks only emptiness; the SDK also rejects malformed URLs.
        if (fullUrl == null || fullUrl.isEmpty()) throw new IllegalArgumentException("empty storage url");
        return new StorageReference(fullUrl);
    }
}
