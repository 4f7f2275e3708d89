package pl.weldevo.appstore;

import android.content.Intent;

/**
 * Interface providing access to anything related to ads.
 *
 * <p>
 * The ad gate provides callbacks for determining whether an activity is
 * able to display ads.
 */
interface AdGate {

    /**
     * Determines whether advertising is allowed for the current user.
     */
    boolean isAdAllowed();

    /**
     * @return the next intent the application should launch.
     */
    Intent getNextIntent();
}
