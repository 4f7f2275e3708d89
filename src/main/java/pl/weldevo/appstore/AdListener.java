package pl.weldevo.appstore;

/**
 * Common interface for advertisement listeners.
 */
public interface AdListener {

    /**
     * Called when the advertisement has closed.
     */
    public void onClosed();

    /**
     * The advertisement failed to open.
     */
    public void onFailed();

}
