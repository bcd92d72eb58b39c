/*
 * View contract for a fullscreen display: content goes into getContentContainer, show and hide
 * toggle it, and two callback interfaces report closing.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.AcceptsOneWidget;

import javax.annotation.Nonnull;

public interface FullscreenView {

	public interface Presenter {

		void onClose();

	}

	public interface OnFullscreenClosedCallback {

		void handleFullscreenClosed();

	}

	@Nonnull
	AcceptsOneWidget getContentContainer();

	void show();

	void hide();

}
