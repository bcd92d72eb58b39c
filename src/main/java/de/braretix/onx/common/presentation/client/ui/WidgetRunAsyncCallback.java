/*
 * Base for code-split screen loads: subclasses supply onSuccess and reach the target placeholder
 * through getPlaceHolder.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.user.client.ui.Label;

/**
 * Callback used when loading a screen with {@link PlaceHolder}.
 */
public abstract class WidgetRunAsyncCallback implements RunAsyncCallback {

	private final PlaceHolder _placeHolder;

	public WidgetRunAsyncCallback(final PlaceHolder placeHolder) {
		_placeHolder = placeHolder;
	}

	protected PlaceHolder getPlaceHolder() {
		return _placeHolder;
	}

	@Override
	public void onFailure(final Throwable reason) {
	  // If the split code cannot be loaded, the placeholder's content is swapped for a label with
	  // a localized message.
	  _placeHolder.replace(new Label(I18nMediator.EXCEPTION.runAsyncOnUnavailable()));
	}
}
