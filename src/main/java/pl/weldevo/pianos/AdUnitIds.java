package pl.weldevo.pianos;

import pl.weldevo.appstore.AdsBase;

abstract class AdUnitIds extends AdsBase {
    @Override
    public String getBannerAdUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getInterstitialAdUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    @Override
    public String getAdMobAppId() {
        return "YOUR_ADMOB_APP_ID";
    }
}
