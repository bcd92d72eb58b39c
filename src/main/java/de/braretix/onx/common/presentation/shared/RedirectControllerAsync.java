/*
 * Client-side asynchronous GWT counterpart of RedirectController; the RedirectTarget, possibly
 * null, arrives through the callback.
 */
package de.braretix.onx.common.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.shared.model.RedirectTarget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface RedirectControllerAsync {
    void getRedirectinfo(String originStringId, AsyncCallback<RedirectTarget> callback);
}
