// Stand-in for com.google.firebase.storage.FileDownloadTask (Firebase Storage): a download that fails with
// "no storage", reported to the failure listeners on the main thread; success listeners are never called.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FileDownloadTask {
    public static final class TaskSnapshot {
        private TaskSnapshot() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private Exception failure;

    FileDownloadTask(String url) {
        mainHandler.post(() -> {
            failure = new IOException("no storage: " + url);
            for (OnFailureListener listener : new ArrayList<>(failureListeners)) listener.onFailure(failure);
        });
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null) mainHandler.post(() -> listener.onFailure(failure));
        else failureListeners.add(listener);
        return this;
    }
}
