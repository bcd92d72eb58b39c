/*
 * Holds the client's single comments RPC proxy, created on first use and pointed at the
 * "/mdlcomments" servlet path.
 */
package de.braretix.onx.comments.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.comments.presentation.shared.CommentsRemoteService;
import de.braretix.onx.comments.presentation.shared.CommentsRemoteServiceAsync;

import javax.annotation.Nonnull;

public final class CommentsMediator {

	private static CommentsRemoteServiceAsync _instance;

	private CommentsMediator() {
	}

	@Nonnull
	public static CommentsRemoteServiceAsync getInstance() {
		// GWT client code runs on the browser's single thread, so this check-then-create needs no
		// lock.
		if (_instance == null) {
			_instance = GWT.create(CommentsRemoteService.class);
			// The URL is set once, right after creation, so every later caller receives a proxy
			// already aimed at that path.
			UrlUtil.setRemoteServiceUrl(_instance, "/mdlcomments");
		}
		return _instance;
	}
}
