/*
 * Holds one remote entry that advertises three apps through a single image: three package names, a
 * display name, the image's link and a version, set only by the constructor and read through
 * getters. It does not extend MoreAppsItem, so code handling both it and OneAds cannot treat them
 * as one type.
 */
package pl.weldevo.pianos.ads;

/**
 * One image advertising three apps, from the remote list.
 */
public class ThreeAds {

    private String packageName1;
    private String packageName2;
    private String packageName3;
    private String name;
    private String iconLink;
    private int version;

    public ThreeAds(String packageName1, String packageName2, String packageName3, String name, String iconLink, int version) {
        this.packageName1 = packageName1;
        this.packageName2 = packageName2;
        this.packageName3 = packageName3;
        this.name = name;
        this.iconLink = iconLink;
        this.version = version;
    }

    public String getPackageName1() {
        return packageName1;
    }

    public String getPackageName2() {
        return packageName2;
    }

    public String getPackageName3() {
        return packageName3;
    }

    public String getName() {
        return name;
    }

    public String getIconLink() {
        return iconLink;
    }

    public int getVersion() {
        return version;
    }
}
