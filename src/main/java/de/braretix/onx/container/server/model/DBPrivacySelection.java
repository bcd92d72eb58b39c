/*
 * Mutable, serializable value holding one authority name chosen for one privacy type of an entity.
 * Two Guava Functions extract the type or the name, so collections of selections can be
 * transformed into types or names. Equality and hashing use only the type and the authority name,
 * so the entity id never changes which selections count as the same.
 */
package de.braretix.onx.container.server.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One selected role (authority name) of a privacy setting of an entity.
 */
public class DBPrivacySelection implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Function form of getPrivacyType; a null input yields null instead of throwing.
     */
    public static final Function<DBPrivacySelection, DBPrivacyType> TO_TYPE = new Function<DBPrivacySelection, DBPrivacyType>() {
        @Override
        public DBPrivacyType apply(@Nullable final DBPrivacySelection input) {
            return input != null ? input.getPrivacyType() : null;
        }
    };

    /**
     * Function form of getAuthorityName, with the same null handling as TO_TYPE.
     */
    public static final Function<DBPrivacySelection, String> TO_NAME = new Function<DBPrivacySelection, String>() {
        @Override
        public String apply(@Nullable final DBPrivacySelection input) {
            return input != null ? input.getAuthorityName() : null;
        }
    };

    /** the entity the selection belongs to (set when read from the database) */
    private EntityId _entityId;
    private DBPrivacyType _privacyType;
    private String _authorityName;

    /**
     * All fields start as null; the persistence layer fills them through the setters.
     */
    public DBPrivacySelection() {
        // for the persistence layer
    }

    /**
     * The entity id stays null here until setEntityId is called.
     */
    public DBPrivacySelection(@Nonnull final DBPrivacyType privacyType, @Nonnull final String authorityName) {
        _privacyType = privacyType;
        _authorityName = authorityName;
    }

    @Nullable
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(@Nullable final EntityId entityId) {
        _entityId = entityId;
    }

    public DBPrivacyType getPrivacyType() {
        return _privacyType;
    }

    public void setPrivacyType(final DBPrivacyType privacyType) {
        _privacyType = privacyType;
    }

    public String getAuthorityName() {
        return _authorityName;
    }

    public void setAuthorityName(final String authorityName) {
        _authorityName = authorityName;
    }

    /**
     * Null fields count as 0: a new instance from the no-arg constructor hashes to 31 * 0 + 0 = 0;
     * otherwise the result is 31 times the type's hash plus the name's hash. Like equals, it
     * leaves _entityId out.
     */
    @Override
    public int hashCode() {
        return 31 * (_privacyType != null ? _privacyType.hashCode() : 0) + (_authorityName != null ? _authorityName.hashCode() : 0);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DBPrivacySelection)) {
            return false;
        }
        final DBPrivacySelection other = (DBPrivacySelection) obj;
        // Types are compared with ==, names with equals, and two null names match; selections of
        // different entities with the same type and name are therefore equal.
        return _privacyType == other._privacyType
                && (_authorityName == null ? other._authorityName == null : _authorityName.equals(other._authorityName));
    }

    @Override
    public String toString() {
        // Formats the selection as type:name; unset fields print as null, giving "null:null" for
        // an empty instance.
        return _privacyType + ":" + _authorityName;
    }
}
