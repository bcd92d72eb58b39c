/*
 * Statement for one element of an ENTITY_TYPES list, added through `ConfFileNode.addEntityType`.
 * Equality and hash code depend only on the entity type and ignore the file position. Two
 * declarations of the same type in different places therefore compare equal, and a hash set would
 * keep just one of them.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The declaration of an entity type in the ENTITY_TYPES of the configuration file; equal to every
 * declaration of the same type.
 */
public final class ConfEntityType extends ConfStatement {

    /**
     * Returns null for a null input, so it fits Guava transforms over lists that may hold nulls.
     */
    public static final Function<ConfEntityType, EntityType> GET_ENTITY_TYPE = new Function<ConfEntityType, EntityType>() {
        @Override
        public EntityType apply(@Nullable final ConfEntityType input) {
            return input == null ? null : input.getEntityType();
        }
    };

    private final EntityType _entityType;

    public ConfEntityType(@Nullable final ConfFilePosition pos, @Nonnull final EntityType entityType) {
        super(pos);
        _entityType = entityType;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public void addTo(final ConfFileNode n) {
        n.addEntityType(this);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as `equals`, keeping the two consistent.
        return _entityType.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ConfEntityType && ((ConfEntityType) obj)._entityType.equals(_entityType);
    }

    @Override
    public String toString() {
        return _entityType.getName();
    }
}
