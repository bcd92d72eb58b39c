/*
 * Subclasses provide onSuccess for a GWT code-split load. A failed load shows a popup with a fixed
 * message and logs a warning built from the cause.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.ui.HTML;

/**
 * Error handling utility for {@link RunAsyncCallback}. Treats onFailure.
 */
public abstract class ErrorHandlingRunAsyncCallback implements RunAsyncCallback {

	@SuppressWarnings("nls")
	@Override
	public void onFailure(final Throwable cause) {
		final int errorType = 1;
		final String msg = "Fehler beim Nachladen von Code";
		WidgetUtil.showPopUp(errorType, new HTML(msg));
		logWarn("run AsyncCallback handle failure", cause);
	}

	@SuppressWarnings("nls")
	private void logWarn(final String message, final Throwable cause) {
		// Combines the context message, the cause's toString and its getMessage into one warning
		// line.
		LoggingUtil.warn(this, message + " threw a " + cause.toString() + ": " + cause.getMessage());
	}

}
