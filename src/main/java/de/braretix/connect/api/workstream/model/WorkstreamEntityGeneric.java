/*
 * Workstream message about an entity, carrying only the entity's type and name as strings. Like
 * WorkstreamAlbumImageGeneric, it takes its message type from the data object instead of fixing
 * it. The same class therefore represents whichever entity events are mapped to it.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.EntityGenericData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamEntityGeneric extends WorkstreamMessage
{
    private final String _entityType;
    private final String _entityName;
    private final WorkstreamMessageType _messageType;

    public WorkstreamEntityGeneric(WorkstreamMessageCommonData commonMessageData, EntityGenericData entityGenericData)
    {
        super(commonMessageData);
        _entityType = entityGenericData.getEntityType();
        _entityName = entityGenericData.getEntityName();
        _messageType = entityGenericData.getMessageType();
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        // Reports the type captured from EntityGenericData at construction.
        return _messageType;
    }

    @Nonnull
    public String getEntityType()
    {
        return _entityType;
    }

    @Nonnull
    public String getEntityName()
    {
        return _entityName;
    }
}
