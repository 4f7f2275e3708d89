package pl.weldevo.appstore;

/**
 * Interface providing ad unit IDs for activities requiring ads.
 */
interface AdConfig {

    /**
     * Both unit IDs go straight to AdManager.create in the base activities.
     */
    String getBannerUnitId();

    String getInterstitialUnitId();

    /**
     * The application ID used to initialise the Mobile Ads SDK.
     */
    String getAppId();

}
