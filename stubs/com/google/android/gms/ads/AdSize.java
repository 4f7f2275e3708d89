// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): only SMART_BANNER and its height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /** Smart banner: 32/50/90 dp for a screen at most 400 dp / at most 720 dp / taller than that. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return (int) (dp * metrics.density + 0.5f);
    }
}
