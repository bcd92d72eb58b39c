/*
 * Wires a container's triggering widget so that its popup opens.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface OpenStrategy {
    void apply(PopupContainer popupContainer);
}
