/*
 * Builds the content-buttons pieces from the shared client factory. The handler it returns later
 * asks the client factory for this module's factory, which then calls
 * createContentButtonsModuleWidget. The module widget receives the entity messages for the
 * entity's type, so its button labels match that type.
 */
package de.braretix.onx.contentbuttons.presentation.client.impl;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.contentbuttons.presentation.client.ContentButtonsClientFactory;
import de.braretix.onx.contentbuttons.presentation.client.ui.ContentButtonsModuleWidget;
import de.braretix.onx.contentbuttons.shared.model.ContentButtonsModuleData;

public class ContentButtonsClientFactoryImpl implements ContentButtonsClientFactory {

    private final ClientFactory _clientFactory;

    public ContentButtonsClientFactoryImpl(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
    }

    @Override
    public EntityComponentHandler componentHandler() {
        // The handler holds no state, so creating a new one on each call is harmless.
        return new ContentButtonsEntityComponentHandler();
    }

    @Override
    public IsWidget createContentButtonsModuleWidget(final EntityDetails entityDetails, final ContentButtonsModuleData moduleData) {
        // The messages are looked up by the entity's type, so the same widget shows labels suited
        // to that kind of entity.
        return new ContentButtonsModuleWidget(entityDetails, moduleData,
                _clientFactory.entityFactory().entityMessages(entityDetails.getType()));
    }
}
