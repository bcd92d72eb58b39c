/*
 * Immutable Kafka key made only of an entity id. Equality and hash code come from the id alone.
 * toString writes the id's string form, and parse reads it back, rejecting text that
 * EntityId.parse does not accept.
 */
package de.braretix.onx.export.ldap.model;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Kafka key of a member group update: the entity id ("ENTITY,4711").
 */
@ParametersAreNonnullByDefault
public final class MemberGroupUpdateKafkaKey {

    private final EntityId _entityId;

    public MemberGroupUpdateKafkaKey(final EntityId entityId) {
        _entityId = entityId;
    }

    /**
     * @throws IllegalArgumentException if the key is no entity id
     */
    @Nonnull
    public static MemberGroupUpdateKafkaKey parse(final String key) {
        // EntityId.parse signals unreadable text with null, which is turned into the documented
        // IllegalArgumentException.
        final EntityId entityId = EntityId.parse(key);
        if (entityId == null) {
            throw new IllegalArgumentException("Not a member group update key: '" + key + "'");
        }
        return new MemberGroupUpdateKafkaKey(entityId);
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Override
    public boolean equals(final Object obj) {
        // && binds tighter than ||, so this reads as identity, or same class and equal entity ids.
        return this == obj || obj instanceof MemberGroupUpdateKafkaKey
                && _entityId.equals(((MemberGroupUpdateKafkaKey) obj)._entityId);
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the entity id.
        return _entityId.hashCode();
    }

    /**
     * The form read by {@link #parse(String)}.
     */
    @Override
    public String toString() {
        return _entityId.asString();
    }
}
