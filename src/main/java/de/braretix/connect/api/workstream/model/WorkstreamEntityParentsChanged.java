/*
 * Workstream message reporting that an entity was given new parents. It keeps the entity's type
 * and name and the set of new parent EntityIds, all taken from EntityParentsChangedData. These sit
 * alongside the common fields in WorkstreamMessage. The message type is always
 * ENTITY_PARENTS_CHANGED.
 */
package de.braretix.connect.api.workstream.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.workstream.converter.EntityParentsChangedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamEntityParentsChanged extends WorkstreamMessage
{
    private final String _entityType;
    private final String _entityName;
    /**
     * An ImmutableSet, so the getter can return it directly without callers being able to change
     * it. Only the new parents are held, not the previous ones.
     */
    private final ImmutableSet<EntityId> _newParents;

    public WorkstreamEntityParentsChanged(WorkstreamMessageCommonData commonData, EntityParentsChangedData entityParentsChangedData)
    {
        super(commonData);
        _entityType = entityParentsChangedData.getEntityType();
        _entityName = entityParentsChangedData.getEntityName();
        _newParents = entityParentsChangedData.getNewParents();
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
    public ImmutableSet<EntityId> getNewParents()
    {
        return _newParents;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        return WorkstreamMessageType.ENTITY_PARENTS_CHANGED;
    }
}
