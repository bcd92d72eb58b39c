/*
 * Immutable holder of an entity's type string, display name and message type, used for generic
 * entity messages. The message type field tells which kind each instance stands for, and instances
 * are built only inside this package.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for all generic entity messages
 */
@ParametersAreNonnullByDefault
public class EntityGenericData {
    /**
     * A plain string rather than a typed id, so whatever text the caller passes is kept as the
     * type.
     */
    private final String _entityType;
    private final String _entityName;
    private final WorkstreamMessageType _messageType;

    EntityGenericData(String entityType, String entityName, WorkstreamMessageType messageType) {
        super();
        _entityType = entityType;
        _entityName = entityName;
        _messageType = messageType;
    }

    @Nonnull
    public String getEntityType() {
        return _entityType;
    }

    @Nonnull
    public String getEntityName() {
        return _entityName;
    }

    @Nonnull
    public WorkstreamMessageType getMessageType() {
        return _messageType;
    }
}
