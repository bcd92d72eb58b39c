/*
 * Carries a switch from one app to another as a client event: the previous app, which may be null,
 * and the new app, which is declared non-null.
 */
package de.braretix.onx.appswitcher.presentation.client;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.events.ClientEvent;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AppChangedEvent implements ClientEvent {

    private final CoreApp _oldValue;

    private final CoreApp _newValue;

    public AppChangedEvent(@Nullable final CoreApp oldValue, final CoreApp newValue) {
        _oldValue = oldValue;
        _newValue = newValue;
    }

    @CheckForNull
    public CoreApp getOldValue() {
        return _oldValue;
    }

    @Nonnull
    public CoreApp getNewValue() {
        return _newValue;
    }
}
