/*
 * Workstream message reporting that a version of an entity was published. It keeps the entity's
 * type and name, the version as a string and an optional change message. All four are copied from
 * EntityVersionPublishedData at construction, next to the common fields handled by
 * WorkstreamMessage. Its type is the constant ENTITY_VERSION_PUBLISHED.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.EntityVersionPublishedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamEntityVersionPublished extends WorkstreamMessage
{
    private final String _entityType;
    private final String _entityName;
    /**
     * A string, so any version label the data supplies is kept as is; nothing here parses or
     * compares it.
     */
    private final String _version;
    private final String _changeMessage;

    public WorkstreamEntityVersionPublished(WorkstreamMessageCommonData commonData, EntityVersionPublishedData entityVersionPublishedData)
    {
        super(commonData);
        _entityType = entityVersionPublishedData.getEntityType();
        _entityName = entityVersionPublishedData.getEntityName();
        _version = entityVersionPublishedData.getVersion();
        _changeMessage = entityVersionPublishedData.getChangeMessage();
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

    @Nonnull
    public String getVersion()
    {
        return _version;
    }

    /**
     * May be null, so callers have to check it before use.
     */
    @CheckForNull
    public String getChangeMessage()
    {
        return _changeMessage;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        return WorkstreamMessageType.ENTITY_VERSION_PUBLISHED;
    }
}
