package de.braretix.onx.common.presentation.client.ui.editor;

import de.braretix.gwt.ckeditor.ConfigurableEditor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Specification of all features an inline editor view should provide.
 */

@ParametersAreNonnullByDefault
public interface InlineEditorView extends ConfigurableEditor {

	/**
	 * Presenter is responsible for handling the edit, save and cancel buttons.
	 */
	@ParametersAreNonnullByDefault
	static interface Presenter {

		/**
		 * Is called after an edit button was clicked.
		 * @param respectLock If <code>true</code>, try to get lock and only start edit if locked has been acquired, otherwise edit without lock aquisition.
		 */
		void onEdit(boolean respectLock);

		/**
		 * Is called when user clicks the save button.
		 * @param sendNotificationToSubscribers whether subscribers should be notified
		 */
		void onSave(boolean sendNotificationToSubscribers);

		/**
		 * Is called when the user clicks the cancel button.
		 */
		void onCancel();

		/**
		 * Is called when the content of the editor is clicked.
		 * @param respectLock If <code>true</code>, try to get lock and only start edit on editor if locked has been acquired, otherwise edit without lock aquisition.
		 */
		void onContentClick(boolean respectLock);

		/**
		 * Is called when the content changes.
		 */
		void onChange(boolean dirty);

		/**
		 * Is called when the edit view is unloaded.
		 */
		void onUnload();

		/**
		 * Indicates whether content should be cleard when unloading.
		 */
		boolean clearOnUnload();

		/**
		 * Indicates whether editor should be reset ({@link InlineEditorView#stopInlineEditing(String)}) when loading.
		 */
		boolean resetOnLoad();

	}

	/**
	 * Sets the content of the editor.
	 * @param content The content of the editor.
	 */
	void setContent(String content);

	/**
	 * Returns the current content of the editor.
	 * @return The current content of the editor.
	 */
	@Nonnull
	String getContent();

	/**
	 * Show or hide all buttons. This method is not concerned with showing the wait indicator.
	 * @param show Set to true to show all buttons, set to false to hide all buttons.
	 */
	void showButtons(boolean show);

	/**
	 * This method is called when the inline editing should start. Depending on the implementation, this method needs to check if editing is enabled for this editor, otherwise it must abort.
	 * @param afterInitCallback Callback that must be called by the implementation after the editor actually started to enable editing. If the editor suppressed loading for some reason, it's not required to call the callback. Can be <code>null</code>.
	 */
	void startInlineEditing(@Nullable Runnable afterInitCallback);

	/**
	 * Stops inline editing with the given content
	 *
	 * @param content the content to reset the editor.
	 */
	void stopInlineEditing(String content);

	/**
	 * Makes the wait indicator visible or hides it.
	 */
	void setWaitIndicatorVisibility(boolean visible);

	/**
	 * Sets a flag to indicate if the editor content is different from the saved version on server.
	 */
	void setDirty(boolean isDirty);

	/**
	 * Sets the visibility of the save button.
	 * @param enabled Set to false to disable the button, set to true to enable it.
	 */
	void setSaveButtonEnabled(boolean enabled);

	/**
	 * Checks if the editor is dirty and updates the save button accordingly
	 * @return <code>true</code>, if the editor content is modified, <code>false</code> otherwise.
	 */
	boolean checkDirty();

	/**
	 * Sets whether text inside the editor is editable or not.
	 * @param editable Set to true to enable editable text, set to false to disable editable text.
	 */
	void setEditable(boolean editable);

	/**
	 * Sets the focus to this view.
	 */
	void focus();

}
