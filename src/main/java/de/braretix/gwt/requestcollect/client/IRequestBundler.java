package de.braretix.gwt.requestcollect.client;

/**
 * Bundles requests.
 */
public interface IRequestBundler {
    /**
     * Bundles all requests that accumulated since this method was called the last time.
     */
    void bundleRequests();
}
