/*
 * Carries one entity as offered for joining: its info, optional start and end dates, closed and
 * past flags, the current participant count and the roles the user holds in it. It is a plain bean
 * filled through setters after the no-argument constructor. No setter reads or changes another
 * field, so they can be called in any order.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entity as offered for joining: its info, dates, state, number of participants and the roles
 * the user holds in it.
 */
public class EntityMembershipInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityInfo _entityInfo;

    private DateWithoutTimezone _startAt;

    private DateWithoutTimezone _endAt;

    private boolean _closed;

    private boolean _inThePast;

    /**
     * Zero until set; nothing here bounds it.
     */
    private int _currentParticipantCount;

    /**
     * Starts as an empty set, so a fresh instance reports no roles rather than null.
     */
    private ImmutableSet<EntityMemberRole> _memberRoles = ImmutableSet.of();

    public EntityMembershipInfo() {
        // for GWT serialization
    }

    public EntityInfo getEntityInfo() {
        return _entityInfo;
    }

    public void setEntityInfo(final EntityInfo entityInfo) {
        _entityInfo = entityInfo;
    }

    /**
     * Null when the entity has no start date; both dates stay null on a fresh instance.
     */
    @Nullable
    public DateWithoutTimezone getStartAt() {
        return _startAt;
    }

    public void setStartAt(@Nullable final DateWithoutTimezone startAt) {
        _startAt = startAt;
    }

    @Nullable
    public DateWithoutTimezone getEndAt() {
        return _endAt;
    }

    public void setEndAt(@Nullable final DateWithoutTimezone endAt) {
        _endAt = endAt;
    }

    public boolean isClosed() {
        return _closed;
    }

    public void setClosed(final boolean closed) {
        _closed = closed;
    }

    public boolean isInThePast() {
        return _inThePast;
    }

    public void setInThePast(final boolean inThePast) {
        _inThePast = inThePast;
    }

    public int getCurrentParticipantCount() {
        return _currentParticipantCount;
    }

    public void setCurrentParticipantCount(final int currentParticipantCount) {
        _currentParticipantCount = currentParticipantCount;
    }

    /**
     * The roles of the user in the entity; empty when the user is no member.
     */
    @Nonnull
    public ImmutableSet<EntityMemberRole> getMemberRoles() {
        return _memberRoles;
    }

    /**
     * Stores the given set as it is; passing null here would break the non-null promise of the
     * getter.
     */
    public void setMemberRoles(@Nonnull final ImmutableSet<EntityMemberRole> memberRoles) {
        _memberRoles = memberRoles;
    }
}
