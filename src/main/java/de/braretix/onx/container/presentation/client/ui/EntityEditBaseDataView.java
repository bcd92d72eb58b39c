package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for a view for a presenter that edits the base data of an entity.
 *
 */
@ParametersAreNonnullByDefault
public interface EntityEditBaseDataView extends EntityEditView, EntityCreateOrEditBaseDataView, EntityCreateOrEditSubmitButtonsHandler {

	/**
	 * Registers a {@link ClickHandler} to be called when the user presses the cancel button.
	 *
	 * @param handler the handler
	 * @return the registration
	 */
	@Nonnull
	HandlerRegistration addCancelClickHandler(ClickHandler handler);

	/**
	 * Registers the handler that saves the base data when the finish button is pressed.
	 */
	@Nonnull
	HandlerRegistration addFinishButtonClickHandler(ClickHandler handler);

	/**
	 * Replaces the finish button label, for example to tell creating apart from saving.
	 */
	void setFinishButtonText(String text);

}
