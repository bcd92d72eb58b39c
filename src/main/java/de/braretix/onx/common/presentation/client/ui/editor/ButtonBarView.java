package de.braretix.onx.common.presentation.client.ui.editor;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Common UI element for editors to save and cancel changes.
 */
@ParametersAreNonnullByDefault
public interface ButtonBarView extends IsWidget {

	/**
	 * Presenter is responsible for handling the save and cancel actions.
	 */
	@ParametersAreNonnullByDefault
	static interface Presenter {

		/**
		 * Is called after a save button was clicked.
		 * @param sendNotificationToSubscribers whether subscribers should be notified
		 */
		void onSave(boolean sendNotificationToSubscribers);

		/**
		 * Is called after a cancel button was clicked.
		 */
		void onCancel();
	}

	/**
	 * Enables or disables the save button.
	 * @param enabled The button will be enabled if this parameter is <code>true</code>.
	 */
	void setSaveButtonEnabled(boolean enabled);

	/**
	 * Remove the button bar from its parent.
	 */
	void removeFromParent();

	/**
	 * Set the visibility of the notification checkbox
	 * @param visible The notification checkbox will be visible if this parameter is <code>true</code>.
	 */
	void setNotificationCheckBoxVisible(boolean visible);
}
