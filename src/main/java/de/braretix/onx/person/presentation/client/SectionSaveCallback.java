/*
 * Callback for saving one account settings section. On success it clears the section's loading
 * state, shows a timed success notice and resets the section's change flag. On failure it clears
 * the loading state and hands the error to the inherited error handling.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;

public class SectionSaveCallback extends ErrorHandlingAsyncCallback<Void> {
	private final static BasicConstants BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;
	
	private final AccountSettingsSection _section;

	public SectionSaveCallback(final AccountSettingsSection section) {
		_section = section;
	}

	@Override
	public void handleSuccess(final Void result) {
		_section.setDisplayLoading(false);
		_section.showAndHideAfterDelay(BASIC_CONSTANTS.saved(),
				InlineFeedbackWidget.InlineType.SUCCESS);
		_section.hasChanges(false);
	}

	@Override
	public void handleFailure(final Throwable cause) {
		// Loading is cleared before delegating, so the section does not stay busy after a failed
		// save.
		_section.setDisplayLoading(false);
		super.handleFailure(cause);
	}
}
