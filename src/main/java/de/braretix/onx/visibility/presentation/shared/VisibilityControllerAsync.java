/*
 * Asynchronous client counterpart of VisibilityController; the callback signals completion or
 * failure only, with no value.
 */
package de.braretix.onx.visibility.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;

public interface VisibilityControllerAsync {

    void updateAll(@Nonnull AsyncCallback<Void> callback);
}
