/*
 * Assembles the MultiWiki client-side services on top of a shared ClientFactory. The constructor
 * creates the component handler and a GWT RPC proxy for the MultiWiki controller. componentFactory
 * builds the component factory from the ClientFactory's collaborators and that proxy on first use,
 * then passes the same instance to every later callback.
 */
package de.braretix.onx.multiwiki.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.multiwiki.presentation.shared.MultiWikiController;
import de.braretix.onx.multiwiki.presentation.shared.MultiWikiControllerAsync;

import javax.annotation.Nonnull;

public class MultiWikiClientFactoryImpl implements MultiWikiClientFactory {

	private final MultiWikiControllerAsync _controller;
	private final ClientFactory _clientFactory;
	private final MultiWikiComponentHandler _componentHandler;
	/**
	 * Null until the first componentFactory call; from then on it holds the one instance handed to
	 * every caller.
	 */
	private MultiWikiComponentFactoryImpl _componentFactory = null;

	public MultiWikiClientFactoryImpl(@Nonnull final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
		_componentHandler = new MultiWikiComponentHandler(clientFactory);

		// The proxy is created once here and shared: controller() returns it and the component
		// factory receives it.
		_controller = GWT.create(MultiWikiController.class);
		UrlUtil.setRemoteServiceUrl(_controller, "/multiwiki");
	}

	@Override
	@Nonnull
	public MultiWikiComponentHandler componentHandler() {
		return _componentHandler;
	}

	@Override
	public void componentFactory(AsyncCallback<MultiWikiComponentFactory> callback) {
		// Lazy creation means the ClientFactory collaborators are first read when a component
		// factory is first requested, not when this object is built.
		if (_componentFactory == null) {
			_componentFactory = new MultiWikiComponentFactoryImpl(_clientFactory.editorClientFactory(), _clientFactory.entityFactory(),
					_controller, _clientFactory.popupHelper(), _clientFactory.eventManager(), _clientFactory.personSettingsController(), 
					_clientFactory.clientLogger(), _clientFactory.overlayNotificationClientFactory().getOverlayNotificationListPresenter(),
					_clientFactory.historyManager(), _clientFactory.getGlobalEventManager());
		}
		// The callback runs synchronously inside this call and only through onSuccess; an
		// exception while building the factory reaches the caller instead.
		callback.onSuccess(_componentFactory);		
	}

	@Override
	@Deprecated
	@Nonnull
	public MultiWikiControllerAsync controller() {
		return _controller;
	}
}
