/*
 * Synchronous RPC contract for visibility; URL serves both as the relative service path and as the
 * value the client factory assigns.
 */
package de.braretix.onx.visibility.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(VisibilityController.URL)
public interface VisibilityController extends RemoteService {

	String URL = "/visibility";

    void updateAll();
}
