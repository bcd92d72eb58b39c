package de.braretix.onx.common.presentation.client.ui;

/**
 * Implemented by widgets that can be closed without performing their action.
 */
public interface NoActionCloseCallback {
	/**
	 * Hides the widget without performing its action.
	 */
	public void hideWithoutAction();
}
