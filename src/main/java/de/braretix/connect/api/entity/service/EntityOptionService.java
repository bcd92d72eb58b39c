package de.braretix.connect.api.entity.service;

import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service to interface with entity options like subscribe or join.
 */
@ParametersAreNonnullByDefault
public interface EntityOptionService {

    /**
     * Generates an {@link EntityOption} representing the current subscription state of the entity and the user. Available transitions are calculated respective current
     * rules and permissions.
     *
     * @param entityId
     *        The id of the entity for which the status is to be returned.
     * @param authContext
     *        The current authentication context.
     * @return A representation of the subscription option.
     */
    @Nonnull
    EntityOption getSubscriptionOption(EntityId entityId, AuthorizationContext authContext);
}
