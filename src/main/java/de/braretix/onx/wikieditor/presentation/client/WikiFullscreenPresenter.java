/*
 * Shows a wiki version fullscreen. The static show builds a one-off presenter, which takes a new
 * view from the wiki editor client factory, fills it with the version's text and displays it.
 */
package de.braretix.onx.wikieditor.presentation.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.wikieditor.presentation.client.ui.WikiFullscreenView;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;

import javax.annotation.Nonnull;

public final class WikiFullscreenPresenter implements WikiFullscreenView.Presenter {

	private final WikiFullscreenView _view;

	private WikiFullscreenPresenter(@Nonnull final ClientFactory clientFactory) {
		_view = clientFactory.wikiEditorClientFactory().getWikiFullscreenView();
	}

	public static void show(@Nonnull final ClientFactory clientFactory, @Nonnull final WikiVersion version){
		new WikiFullscreenPresenter(clientFactory).show(version);
	}

	private void show(@Nonnull final WikiVersion version) {
		// The version text is inserted as HTML without escaping, so any markup in it is rendered.
		_view.setContent(SafeHtmlUtils.fromTrustedString(version.getText()));
		_view.show();
	}
}
