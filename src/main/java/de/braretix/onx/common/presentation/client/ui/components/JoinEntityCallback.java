/*
 * Handles the result of an entity join call. On success, if the call was not a join request and
 * the entity type's client config enables it, it offers a popup for joining child entities. It
 * then passes the result to runAfter, a hook subclasses override.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.ui.JoinChildEntityPopup;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JoinEntityCallback<T> extends ErrorHandlingAsyncCallback<T> {

    /**
     * When true, the child-entity popup is never offered.
     */
    private final boolean _joinRequest;
    private final EntityInfo _entity;

    public JoinEntityCallback(final ClientFactory clientFactory, final boolean joinRequest, final EntityInfo badge) {
        super(clientFactory);
        _joinRequest = joinRequest;
        _entity = badge;
    }

    @Override
    public void handleSuccess(final T result) {
        if (!_joinRequest && HostPropertiesMediator.getClientEntityConfig(_entity.getType()).isDisplayJoinChildPopupOnJoinEntity()) {
            JoinChildEntityPopup.showIfHasChildEntityToJoin(_entity.getId(), _entity.getType());
        }
        // runAfter runs after the popup check in both cases; the default implementation does
        // nothing.
        runAfter(result);
    }

    protected void runAfter(@Nullable final T result) {}
}
