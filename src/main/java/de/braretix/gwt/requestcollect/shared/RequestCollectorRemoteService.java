package de.braretix.gwt.requestcollect.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Runs a batch of collected GWT RPC requests on the server; result i answers request i.
 */
@RemoteServiceRelativePath(RequestCollectorRemoteService.URL)
public interface RequestCollectorRemoteService extends RemoteService {

    /**
     * Path of the collector below the RPC root.
     */
    String URL = "/collector";

    /**
     * Kept out of collection so a batch is never wrapped in another batch.
     */
    @DoNotRequestCollect
    RequestCollectorResult[] handleRequest(RequestCollectorRequest[] requests);
}
