/*
 * GWT RPC contract for the per-user calendar feed token: read it, switch calendar sync on or off,
 * or reset the link.
 */
package de.braretix.onx.calendar.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.calendar.shared.model.ICalAccessToken;

import javax.annotation.Nonnull;

@RemoteServiceRelativePath("/calendar")
public interface CalendarRemoteService extends RemoteService {

	String URL = "/calendar";

	@Nonnull
	ICalAccessToken getICalAccessToken();

	void updateCalendarSyncStatus(boolean isActive);

	@Nonnull
	ICalAccessToken resetICalLink();

}
