/*
 * Client event carrying an entity's new title together with its entity type. The title may be
 * null, so listeners must check getNewTitle() before use, while the type is declared non-null.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityTitleChangedEvent implements ClientEvent {
    private final String _newTitle;
    private final EntityType _entityType;

    public EntityTitleChangedEvent(@Nullable final String newTitle, @Nonnull final EntityType entityType) {
        _newTitle = newTitle;
        _entityType = entityType;
    }

    @CheckForNull
    public String getNewTitle() {
        return _newTitle;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }
}
