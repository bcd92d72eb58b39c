/*
 * Base for history handlers of widgets shown inside an entity page. On an entity change it asks
 * the subclass for the widget's item id. If that id is an EntityId, the id becomes current in
 * EntityMediator, and the entity details are loaded so the root panel gets the CSS class of the
 * entity's type. The caller's callback succeeds once the id is resolved, without waiting for the
 * details, and fails only when resolving the id fails. updateEntityTypeCss can also be called on
 * its own to switch or clear that highlighting.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.design.client.util.CssClassUtil;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class WidgetPartOfEntityHistoryItemHandler extends AbstractHistoryItemHandler {

    protected final ClientFactory _clientFactory;

    protected WidgetPartOfEntityHistoryItemHandler(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
    }

    public void onEntityChanged(final List<?> parameterList, final AsyncCallback<Void> afterUpdateCallback) {
        getItemIdOfWidget(parameterList, new AsyncCallback<GlobalId>() {

            @Override
            public void onFailure(final Throwable caught) {
                afterUpdateCallback.onFailure(caught);
            }

            @Override
            public void onSuccess(final GlobalId result) {
                // Ids that are not EntityId skip the mediator update and the CSS change but still
                // complete successfully.
                if (result instanceof EntityId) {
                    EntityMediator.getInstance().setCurrentEntityId((EntityId) result);

                    // The details are loaded asynchronously, and a failure is ignored, so the root
                    // panel keeps its previous type class.
                    EntityMediator.getInstance().getDetailsById((EntityId) result,
                            new AsyncCallback<EntityDetails>() {
                                @Override
                                public void onSuccess(final EntityDetails details) {
                                    updateEntityTypeCss(details.getType());
                                }

                                @Override
                                public void onFailure(final Throwable cause) {
                                    // intentionally left empty
                                }
                            });
                }
                // Runs right after the details request starts, before its answer arrives, so
                // callers must not expect the CSS to be updated yet.
                afterUpdateCallback.onSuccess(null);
            }
        });
    }

    /**
     * Subclasses resolve the widget's id from the history parameters; onEntityChanged finishes
     * only when they call the callback.
     */
    public abstract void getItemIdOfWidget(List<?> parameterList, AsyncCallback<GlobalId> callback);

    /**
     * Change highlighting for different entity types. This method will update the css class for the RootPanel.
     *
     * @param newType entity type to highlight, or null for the default content color
     */
    public static void updateEntityTypeCss(@Nullable final EntityType newType) {
        final RootPanel rootPanel = RootPanel.get();

        final ImmutableSet<EntityType> types = HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes();
        // Each active type's class is added when the type equals newType and removed otherwise;
        // with newType null, or a type not in the active set, every type class is removed.
        for (final EntityType type : types) {
            final String typeCss = CssClassUtil.getStyleForEntityType(type);
            rootPanel.setStyleName(typeCss, type.equals(newType));
        }
    }

    @SuppressWarnings("unused")
    protected Optional<String> redirectLink(final CoreApp currentApp, final GlobalId globalIdOfWidget) {
        // Default gives no redirect link; subclasses may override it.
        return Optional.empty();
    }

}
