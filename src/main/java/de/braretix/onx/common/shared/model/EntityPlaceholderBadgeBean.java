/*
 * Stands in for an entity badge the user may not see, keeping only what its constructor receives:
 * id, type, name and member workflow. Every other getter returns a fixed value instead of stored
 * data: null, false, an empty list or one fixed app, so callers must expect null from most getters
 * on it.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.collect.ImmutableList;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;


import javax.annotation.Nonnull;

/**
 * Stands for an entity the user may not see: it carries only id, type, member workflow and a
 * neutral name (e.g. "secret item"), and is not {@link #isVisible() visible}.
 */
public class EntityPlaceholderBadgeBean implements EntityBadge {

    private static final long serialVersionUID = 1L;

    /**
     * Only these four fields carry state; each is set once by the public constructor and never
     * changed afterwards.
     */
    private EntityId _id;
    private EntityType _type;
    private String _name;
    private EntityMemberWorkflow _memberWorkflow;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityPlaceholderBadgeBean() {
        // For serialization
    }

    /**
     * Callers choose the neutral name passed here; the class itself does not replace it.
     */
    public EntityPlaceholderBadgeBean(@Nonnull final EntityId id, @Nonnull final EntityType type, @Nonnull final String name,
            @Nonnull final EntityMemberWorkflow memberWorkflow) {
        _id = id;
        _type = type;
        _name = name;
        _memberWorkflow = memberWorkflow;
    }

    @Override
    public EntityId getId() {
        return _id;
    }

    @Override
    public EntityType getType() {
        return _type;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public boolean isVisible() {
        // Always false, so code that checks visibility can hide the real details of this entity.
        return false;
    }

    @Override
    public String getLogo() {
        // Logo, icon, slideshow image, dates, time zone and location all return null here, so any
        // caller that renders them needs a null check.
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getSlideshowImage() {
        return null;
    }

    @Override
    public DateWithoutTimezone getStartAt() {
        return null;
    }

    @Override
    public DateWithoutTimezone getEndAt() {
        return null;
    }

    @Override
    public TimeZone getTimeZone() {
        return null;
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public EntityMemberWorkflow getMemberWorkflow() {
        return _memberWorkflow;
    }

    @Override
    public CoreApp getApp() {
        // Returns one fixed app constant for every placeholder, whatever the real entity belongs
        // to.
        return CoreApp.SOCIAL;
    }

    @Override
    public TenantId getTenantId() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public ImmutableList<EntityInfo> getLinkedEntities() {
        // An empty immutable list rather than null, so callers can iterate over it without a
        // check.
        return ImmutableList.of();
    }

    @Override
    public EntityVersionClientModel getVersion() {
        // Neither the current nor the last public version is exposed for a placeholder.
        return null;
    }

    @Override
    public EntityVersionClientModel getLastPublicVersion() {
        return null;
    }
}
