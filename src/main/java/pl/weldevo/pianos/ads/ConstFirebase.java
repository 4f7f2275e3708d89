/*
 * Names of the preferences files LoadFirebase uses to cache ad entries and downloaded icon paths,
 * plus the fallback values the update methods use when a cache is empty.
 */
package pl.weldevo.pianos.ads;

@SuppressWarnings("all")
public class ConstFirebase {
    public static final String PNG = ".png";

    public static final String SHAREDPREFERENCES = "MoreApps";
    public static final String MOREAPPS = "MoreAppsImages";
    /**
     * Length of the empty slot array that loadMoreApps starts from when no MoreApps list is cached
     * yet.
     */
    public static final int MOREAPPSNUMBER = 8;


    public static final String SHAREDPREFERENCES_ONE = "OneAds";
    public static final String MOREAPPS_ONE = "MoreAppsImagesOne";

    public static final String SHAREDPREFERENCES_ONE2 = "OneAds2";
    public static final String MOREAPPS_ONE2 = "MoreAppsImagesOne2";
    public static final int ONE_ADS_LINK_IMAGES2 = 0;
    public static final String ONE_ADS_PACKAGE_NAME2 = "";

    public static final String SHAREDPREFERENCES_THREE = "ThreeAds";
    public static final String MOREAPPS_THREE = "MoreAppsImagesThree";
    public static final int THREE_ADS_LINK = 0;
    public static final String[] THREE_ADS_PACKAGE_NAME = {"", "", ""};

}
