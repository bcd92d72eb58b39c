/*
 * Immutable Kafka key made of a person, an entity and a member role. parse splits the text at the
 * separator into three parts and reads each part, throwing IllegalArgumentException when a part
 * cannot be read. Equality and hash code use all three fields.
 */
package de.braretix.onx.export.ldap.model;

import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Kafka key of a member role update: "personId|entityId|role", e.g. "17|ENTITY,4711|MEMBER".
 */
@ParametersAreNonnullByDefault
public final class MemberRoleUpdateKafkaKey {

    /**
     * Used when writing the key; parse splits on the regex "\\|", because a bare "|" is a regex
     * alternation.
     */
    private static final String SEPARATOR = "|";

    private final PersonId _personId;
    private final EntityId _entityId;
    private final EntityMemberRole _entityMemberRole;

    public MemberRoleUpdateKafkaKey(final PersonId personId, final EntityId entityId,
            final EntityMemberRole entityMemberRole) {
        _personId = personId;
        _entityId = entityId;
        _entityMemberRole = entityMemberRole;
    }

    /**
     * @throws IllegalArgumentException if the key has not the form of {@link #toString()}
     */
    @Nonnull
    public static MemberRoleUpdateKafkaKey parse(final String key) {
        // The limit of 3 keeps any further '|' inside the role part. "17|ENTITY,4711|MEMBER" gives
        // "17", "ENTITY,4711" and "MEMBER"; text with fewer than two separators gives fewer parts
        // and is rejected.
        final String[] parts = key.split("\\|", 3);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a member role update key: '" + key + "'");
        }
        final PersonId personId = PersonId.parse(parts[0]);
        final EntityId entityId = EntityId.parse(parts[1]);
        // Either id parser may return null on unreadable text; both cases throw the same
        // exception.
        if (personId == null || entityId == null) {
            throw new IllegalArgumentException("Not a member role update key: '" + key + "'");
        }
        // Enum valueOf throws IllegalArgumentException when no constant has exactly this name.
        return new MemberRoleUpdateKafkaKey(personId, entityId, EntityMemberRole.valueOf(parts[2]));
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public EntityMemberRole getEntityMemberRole() {
        return _entityMemberRole;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MemberRoleUpdateKafkaKey)) {
            return false;
        }
        final MemberRoleUpdateKafkaKey other = (MemberRoleUpdateKafkaKey) obj;
        // Compares all three fields, the same ones hashCode combines.
        return _personId.equals(other._personId) && _entityId.equals(other._entityId)
                && _entityMemberRole.equals(other._entityMemberRole);
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode combines the three values in order.
        return Objects.hashCode(_personId, _entityId, _entityMemberRole);
    }

    /**
     * The form read by {@link #parse(String)}.
     */
    @Override
    public String toString() {
        return _personId.getId() + SEPARATOR + _entityId.asString() + SEPARATOR + _entityMemberRole.getName();
    }
}
