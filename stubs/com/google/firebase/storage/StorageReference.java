// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage): every download fails.
package com.google.firebase.storage;

import java.io.File;

public final class StorageReference {
    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    /**
     * destinationFile is ignored; nothing is written.
     */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(url);
    }

    @Override
    public String toString() {
        return url;
    }
}
