/*
 * An error-handling RPC callback that also tidies up a content overlay before the base class's
 * failure handling runs.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.onx.common.presentation.client.ui.overlay.ContentOverlay;

import javax.annotation.Nonnull;

/**
 * An {@link com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback} that also automatically closes a {@link de.braretix.onx.common.presentation.client.ui.overlay.ContentOverlay} on failure
 */
public abstract class JCContentOverlayCallback<T> extends ErrorHandlingAsyncCallback<T> {

    private final ContentOverlay _overlay;

    public JCContentOverlayCallback(@Nonnull final ContentOverlay overlay) {
        _overlay = overlay;
    }

    @Override
    public void handleFailure(final Throwable cause) {

        // A NotLoggedInException only calls hide() on the overlay, while any other failure calls
        // closeOverlay(). In both cases super.handleFailure runs afterwards, so the base error
        // handling always follows the overlay change.
        if (!(cause instanceof NotLoggedInException)) {
            _overlay.closeOverlay();
        } else {
            _overlay.hide();
        }

        super.handleFailure(cause);
    }
}
