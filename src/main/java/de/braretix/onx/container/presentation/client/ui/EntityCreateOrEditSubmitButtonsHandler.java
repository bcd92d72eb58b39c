/*
 * Contract for a view whose submit buttons and wait indicator a presenter toggles during saving.
 */
package de.braretix.onx.container.presentation.client.ui;

public interface EntityCreateOrEditSubmitButtonsHandler {
	void setWaitIconVisibility(boolean visible);

	void setSubmitButtonsEnabled(boolean enabled);
}
