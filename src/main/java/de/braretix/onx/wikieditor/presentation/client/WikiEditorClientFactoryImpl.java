/*
 * Holds the shared ClientFactory and one component handler built from it. Each
 * getWikiFullscreenView call builds a fresh view wired to the factory's event manager, while the
 * same handler is returned every time.
 */
package de.braretix.onx.wikieditor.presentation.client;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.wikieditor.presentation.client.ui.WikiFullscreenView;
import de.braretix.onx.wikieditor.presentation.client.ui.WikiFullscreenViewImpl;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WikiEditorClientFactoryImpl implements WikiEditorClientFactory {

	private final ClientFactory _clientFactory;
	private final WikiEditorComponentHandler _componentHandler;

	public WikiEditorClientFactoryImpl(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
		_componentHandler = new WikiEditorComponentHandler(clientFactory);
	}

	@Override
	public WikiFullscreenView getWikiFullscreenView() {
		// A new view is built on each call, so nothing from an earlier fullscreen display carries
		// over.
		return new WikiFullscreenViewImpl(_clientFactory.eventManager());
	}

	@Override
	public WikiEditorComponentHandler getComponentHandler() {
		return _componentHandler;
	}
}
