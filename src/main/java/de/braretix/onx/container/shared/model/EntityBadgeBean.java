/*
 * Stores the badge fields on top of the inherited entity info and exposes them through both the
 * read interface and the setter interface. This lets one object be filled field by field and then
 * handed out as a plain EntityBadge.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import java.util.List;

/**
 * The plain {@link EntityBadge} of an entity the user may see.
 */
public class EntityBadgeBean extends EntityInfoBean implements EntityBadge, EntityBadgeSetters {

    private static final long serialVersionUID = 1L;

    private String _description;
    /**
     * Starts empty rather than null, and the setter keeps it non-null, so getLinkedEntities never
     * returns null.
     */
    private ImmutableList<EntityInfo> _linkedEntities = ImmutableList.of();
    private EntityVersionClientModel _version;
    private EntityVersionClientModel _lastPublicVersion;

    public EntityBadgeBean() {
        // for serialization and the setters
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public void setDescription(final String description) {
        _description = description;
    }

    @Override
    public ImmutableList<EntityInfo> getLinkedEntities() {
        return _linkedEntities;
    }

    @Override
    public void setLinkedEntities(final List<EntityInfo> linkedEntities) {
        // Null becomes an empty list; otherwise the list is copied, so later changes by the caller
        // are not seen here, and a null element makes copyOf throw.
        _linkedEntities = linkedEntities != null ? ImmutableList.copyOf(linkedEntities) : ImmutableList.<EntityInfo>of();
    }

    @Override
    public EntityVersionClientModel getVersion() {
        return _version;
    }

    @Override
    public void setVersion(final EntityVersionClientModel version) {
        _version = version;
    }

    @Override
    public EntityVersionClientModel getLastPublicVersion() {
        return _lastPublicVersion;
    }

    @Override
    public void setLastPublicVersion(final EntityVersionClientModel lastPublicVersion) {
        _lastPublicVersion = lastPublicVersion;
    }
}
