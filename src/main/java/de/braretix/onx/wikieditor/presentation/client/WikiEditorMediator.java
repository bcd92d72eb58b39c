package de.braretix.onx.wikieditor.presentation.client;

import com.google.gwt.core.client.GWT;

import de.braretix.gwt.user.client.AsyncProxy;

/**
 * Provide singleton access to the mediator.
 * <p>
 * Delegates all method calls to the concrete mediator instance.
 * </p>
 */
public final class WikiEditorMediator {

	private static WikiEditorMediatorInterface _instance;

	private WikiEditorMediator() {
	}

	public static WikiEditorMediatorInterface getInstance() {

		if (_instance == null) {
			// Created once on first access and reused afterwards. The proxy forwards every call to
			// WikiEditorMediatorImpl.
			_instance = GWT.create(WikiEditorMediatorProxy.class);
		}

		return _instance;
	}

	@AsyncProxy.ConcreteType(WikiEditorMediatorImpl.class)
	interface WikiEditorMediatorProxy extends AsyncProxy<WikiEditorMediatorInterface>, WikiEditorMediatorInterface {

	}
}
