// Stand-in for com.google.android.gms.ads.formats.NativeContentAd (Google Mobile Ads SDK): a plain value
// class a test can construct and put into the app's list of loaded ads.
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final CharSequence headline;
    private final List<NativeAd.Image> images;
    private final CharSequence body;
    private final NativeAd.Image logo;
    private final CharSequence callToAction;
    private final CharSequence advertiser;

    /**
     * Public constructor, unlike the SDK's abstract class; a null image list becomes an empty
     * copy, so getImages never returns null.
     */
    public NativeContentAd(CharSequence headline, List<NativeAd.Image> images, CharSequence body,
                           NativeAd.Image logo, CharSequence callToAction, CharSequence advertiser) {
        this.headline = headline;
        this.images = images == null ? new ArrayList<>() : new ArrayList<>(images);
        this.body = body;
        this.logo = logo;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    public CharSequence getBody() {
        return body;
    }

    public NativeAd.Image getLogo() {
        return logo;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }
}
