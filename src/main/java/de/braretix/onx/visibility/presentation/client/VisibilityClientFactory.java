/*
 * Gives client code the asynchronous proxy of the visibility service.
 */
package de.braretix.onx.visibility.presentation.client;

import de.braretix.onx.visibility.presentation.shared.VisibilityControllerAsync;

import javax.annotation.Nonnull;

public interface VisibilityClientFactory {

	@Nonnull
	VisibilityControllerAsync controller();
}
