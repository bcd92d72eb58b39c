/*
 * Declares the GWT remote polling service under the relative path in URL; its one call returns the
 * polling interval, which the client treats as seconds.
 */
package de.braretix.onx.polling.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(PollingRemoteService.URL)
public interface PollingRemoteService extends RemoteService {

	public static final String URL = "/polling";

	int getInterval();

}
