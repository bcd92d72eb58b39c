package de.braretix.gwt.requestcollect.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Async twin of {@link RequestCollectorRemoteService}; the batch itself is never collected.
 */
public interface RequestCollectorRemoteServiceAsync {

    /**
     * Marked here too, matching the sync method.
     */
    @DoNotRequestCollect
    void handleRequest(RequestCollectorRequest[] requests, AsyncCallback<RequestCollectorResult[]> callback);
}
