// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd (Google Mobile Ads SDK): a plain value
// class a test can construct and put into the app's list of loaded ads.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final CharSequence headline;
    private final CharSequence body;
    private final NativeAd.Image icon;
    private final CharSequence callToAction;
    private final Double starRating;
    private final CharSequence store;
    private final CharSequence price;

    /**
     * Public constructor with no checks, unlike the SDK, whose abstract class has instances only
     * from an AdLoader.
     */
    public NativeAppInstallAd(CharSequence headline, CharSequence body, NativeAd.Image icon,
                              CharSequence callToAction, Double starRating, CharSequence store,
                              CharSequence price) {
        this.headline = headline;
        this.body = body;
        this.icon = icon;
        this.callToAction = callToAction;
        this.starRating = starRating;
        this.store = store;
        this.price = price;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public CharSequence getStore() {
        return store;
    }

    public CharSequence getPrice() {
        return price;
    }
}
