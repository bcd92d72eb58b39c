/*
 * GWT RPC service at relative path "/redirect" that maps an origin item id string to its migrated
 * target and that target's parent, or to null when no migration exists.
 */
package de.braretix.onx.common.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.presentation.shared.model.RedirectTarget;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@RemoteServiceRelativePath(RedirectController.URL)
@ParametersAreNonnullByDefault
public interface RedirectController extends RemoteService {
    String URL = "/redirect";

    @CheckForNull
    RedirectTarget getRedirectinfo(String originStringId);
}
