package pl.weldevo.pianos.ads;

/**
 * A single app advertised by the remote list.
 */
public class OneAds extends MoreAppsItem {

    /**
     * Adds nothing to MoreAppsItem and exists only to name this kind of entry.
     */
    public OneAds(String name, String package_name, String iconLink, int version) {
        super(name, package_name, iconLink, version);
    }
}
