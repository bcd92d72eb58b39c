/*
 * Exposes one shared SelectLinkInterface, created by GWT deferred binding of an asynchronous proxy
 * whose concrete type is SelectLinkImpl.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.google.gwt.core.client.GWT;

import de.braretix.gwt.user.client.AsyncProxy;

public class SelectLinkMediator {
	@AsyncProxy.ConcreteType(SelectLinkImpl.class)
	interface SelectLinkProxy extends AsyncProxy<SelectLinkInterface>, SelectLinkInterface {}

	private static SelectLinkInterface _instance = GWT.create(SelectLinkProxy.class);

	public static SelectLinkInterface getInstance() {
		return _instance;
	}
}
