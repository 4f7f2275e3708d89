// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics): log lines go to logcat only.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.d("Crashlytics", String.valueOf(msg));
    }
}
