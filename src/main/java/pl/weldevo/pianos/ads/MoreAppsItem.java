/*
 * Holds one entry of the remote more-apps list: display name, package name, icon link and version,
 * all set only by the constructor and read back through getters; OneAds extends it without adding
 * fields.
 */
package pl.weldevo.pianos.ads;

/**
 * An app of the remote more apps list.
 */
public class MoreAppsItem {

    private String name;
    private String package_name;
    private String iconLink;
    private int version;

    public MoreAppsItem(String name, String package_name, String iconLink, int version) {
        this.name = name;
        this.package_name = package_name;
        this.iconLink = iconLink;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getIconLink() {
        return iconLink;
    }

    public int getVersion() {
        return version;
    }
}
