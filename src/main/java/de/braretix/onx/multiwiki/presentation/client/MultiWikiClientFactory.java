package de.braretix.onx.multiwiki.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.multiwiki.presentation.shared.MultiWikiControllerAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Client-side entry point of the MultiWiki feature. It hands out the async controller, the
 * component handler and the lazily created component factory.
 */
@ParametersAreNonnullByDefault
public interface MultiWikiClientFactory {

	/**
	 * Uses the instance of the controller async.
	 *
	 * @return Instance {@link MultiWikiControllerAsync}
	 */
	@Deprecated
	@Nonnull
	MultiWikiControllerAsync controller();

	/**
	 * @return The componentHandler of MultiWiki.
	 */
	@Nonnull
	MultiWikiComponentHandler componentHandler();

	/**
	 * Provides the {@link MultiWikiComponentFactory} via asynchronous callback, creating it on first use.
	 *
	 * @param callback Callback receiving the component factory
	 */
	void componentFactory(final AsyncCallback<MultiWikiComponentFactory> callback);

}
