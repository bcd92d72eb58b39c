package de.braretix.onx.container.presentation.client.presenter;

import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A callback interface to inform parent views about the creation of an entity.
 * 
 */
@FunctionalInterface
@ParametersAreNonnullByDefault
public interface EntityCreatedCallback {

    /**
     * Is called after successful creation or editing of an entity.
     * @param entityId the Id of the new entity.
     * @param tabname the {@link EditEntityHistoryTokenTabName} the History should go to after the creation of the DBEntity.
     */
    void call(final EntityId entityId, @Nullable final EditEntityHistoryTokenTabName tabname);

}
