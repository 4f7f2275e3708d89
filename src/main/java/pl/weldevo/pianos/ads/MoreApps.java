/*
 * Holds the list under the moreApps property; the no-argument constructor and setter let
 * Firebase's getValue build it.
 */
package pl.weldevo.pianos.ads;

import java.util.List;

public class MoreApps {

    private List<MoreAppsItem> moreApps = null;

    public MoreApps() {
    }

    public MoreApps(List<MoreAppsItem> moreApps) {
        this.moreApps = moreApps;
    }

    public List<MoreAppsItem> getMoreApps() {
        return moreApps;
    }

    public void setMoreApps(List<MoreAppsItem> moreApps) {
        this.moreApps = moreApps;
    }

}
