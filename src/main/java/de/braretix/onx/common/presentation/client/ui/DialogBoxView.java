package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The view of a dialog box.
 */
@ParametersAreNonnullByDefault
public interface DialogBoxView {

	/**
	 * Sets the given widget as content.
	 *
	 * @param content
	 *            the content for this dialog box
	 */
	void setContent(@Nullable IsWidget content);

	/**
	 * Centers the view.
	 */
	void center();

	/**
	 * Hides the view.
	 */
	void hide();

	/**
	 * Sets the headline of the dialog
	 *
	 * @param headline
	 *            the given headline
	 */
	void setHeadline(String headline);

}
