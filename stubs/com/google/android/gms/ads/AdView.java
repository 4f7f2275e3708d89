// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): an empty FrameLayout that
// loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
