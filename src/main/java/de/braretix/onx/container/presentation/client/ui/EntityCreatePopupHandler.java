/*
 * Lets a presenter ask its popup view to show itself again after changes.
 */
package de.braretix.onx.container.presentation.client.ui;

public interface EntityCreatePopupHandler {
	void reCenter();
}
