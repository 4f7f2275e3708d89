package pl.weldevo.pianos.ads;

/**
 * An app of the bundled more apps list (assets moreapps.json).
 */
public class MoreAppsModel {

    /**
     * No constructor or setter here assigns it, so it stays null until filled from outside.
     */
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
