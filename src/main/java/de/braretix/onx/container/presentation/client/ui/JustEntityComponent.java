/*
 * Exposes an entity view to JavaScript as just.toro.EntityComponent, mounted into a DOM element
 * the caller provides. render loads the entity details asynchronously. It then either updates the
 * existing JustEntityAppWidget for the same id or places a new one in the content panel. remove
 * empties the element's panel and detaches it.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsConstructor;
import jsinterop.annotations.JsType;

/**
 * Entity component view exposed to JavaScript.
 */
@ParametersAreNonnullByDefault
@JsType(namespace = "just.toro", name = "EntityComponent")
public class JustEntityComponent {

    final ClientFactory _clientFactory = ClientFactoryImpl.INSTANCE;

    private JustEntityAppWidget _entityWidget;
    private final HTMLPanel _rootPanel;
    private final SimplePanel _contentPanel;

    @JsConstructor
    public JustEntityComponent(final Element element) {
        // Wraps the host element and removes its children, so the content panel becomes its only
        // child.
        _rootPanel = HTMLPanel.wrap(element);
        _rootPanel.clear();
        _contentPanel = new SimplePanel();
        _rootPanel.add(_contentPanel);
    }

    public void render(final String entityIdString, @Nullable final String selectedTabString, final Callback<String> tabSelectCallback) {

        EntityId entityId = EntityId.parse(entityIdString);

        // An id string that does not parse yields null, and render then does nothing.
        if (entityId == null) {
            return;
        }

        EntityMediator.getInstance().getDetailsById(entityId).then(entityDetails -> {
            // Without a tab string, the entity's default tab is used.
            SelectedTab selectTab = selectedTabString != null
                            ? SelectedTab.create(selectedTabString)
                            : SelectedTab.create(entityDetails.getDefaultTab().getName());

            if ((_entityWidget != null) && _entityWidget.getCurrentEntity().getId().equals(entityId)) {
                _entityWidget.updateEntity(entityDetails, selectTab, null, null, false);
            } else {
                // New widgets get a no-op page title callback and no search parameters; tab
                // changes are reported to the caller's callback.
                _entityWidget = new JustEntityAppWidget(ClientFactoryImpl.INSTANCE, entityDetails, selectTab, s -> {
                    // Nothing to do on page title change
                }, tabSelectCallback, null);
                _contentPanel.setWidget(_entityWidget);
            }
            // The then callback must return a value, and null is returned because nothing is
            // chained after it.
            return null;
        });

    }

    public void remove() {
        _rootPanel.clear();
        _rootPanel.removeFromParent();
    }
}
