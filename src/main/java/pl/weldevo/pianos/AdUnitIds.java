/*
 * Supplies fixed banner, interstitial and app identifier strings to BaseAdActivity by overriding
 * its three getters, so subclasses inherit them.
 */
package pl.weldevo.pianos;

import pl.weldevo.appstore.BaseAdActivity;

abstract class AdUnitIds extends BaseAdActivity {
    @Override
    public String getBannerUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getInterstitialUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    @Override
    public String getAppId() {
        return "YOUR_ADMOB_APP_ID";
    }
}
