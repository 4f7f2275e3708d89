// Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Mobile Ads SDK): base of the plain
// native ad value classes; Image simply wraps a Drawable.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
