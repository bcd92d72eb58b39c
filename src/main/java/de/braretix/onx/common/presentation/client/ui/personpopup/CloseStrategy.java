/*
 * Close behaviour for a popup: apply sets it up for a container, and detach tears it down.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CloseStrategy {
    void apply(final PopupContainer popupContainer);

    void detach();
}
