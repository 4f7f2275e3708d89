// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize (stand-in, no ads): " + applicationCode);
    }
}
