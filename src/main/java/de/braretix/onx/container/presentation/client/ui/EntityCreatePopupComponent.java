/*
 * Exposes entity creation to JavaScript as just.toro.EntityCreatePopup. A JS caller constructs it
 * with an entity type name and calls render with a success and a cancel callback. render opens the
 * same presenter-driven popup as EntityCreatePopup.show, but reports the result as strings to the
 * callbacks instead of navigating.
 */
package de.braretix.onx.container.presentation.client.ui;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.presentation.client.presenter.EntityCreateBaseDataPresenter;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsConstructor;
import jsinterop.annotations.JsFunction;
import jsinterop.annotations.JsType;

@ParametersAreNonnullByDefault
@JsType(namespace = "just.toro", name = "EntityCreatePopup")
public class EntityCreatePopupComponent {

	/**
	 * Uses the shared client factory instance because JavaScript callers cannot pass one in.
	 */
	private final ClientFactory _clientFactory = ClientFactoryImpl.INSTANCE;
	private final EntityType _entityType;

	@JsConstructor
	public EntityCreatePopupComponent(final String entityType) {
		// valueOf throws IllegalArgumentException when the name matches no EntityType constant.
		_entityType = EntityType.valueOf(entityType);
	}

	public void render(final EntityCreateCallback submitCallback, final Callback<String> cancelCallback) {
		// No default date is given and the tracking context is fixed to "news". On success, the
		// entity id becomes a string and the next tab becomes its enum name, or null when finished
		// without continuing.
		new EntityCreateBaseDataPresenter(_entityType, _clientFactory, null,
				new EntityCreatePopup(_clientFactory, _entityType, "news"),
				(entityId, nextTab) -> submitCallback.call(entityId.asString(),
						nextTab != null ? nextTab.name() : null),
				cancelCallback).show();
	}

	@ParametersAreNonnullByDefault
	@JsFunction
	public interface EntityCreateCallback {
		void call(final String entityId, @Nullable final String nextTab);
	}
}
