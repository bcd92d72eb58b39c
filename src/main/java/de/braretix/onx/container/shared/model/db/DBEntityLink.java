package de.braretix.onx.container.shared.model.db;

import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.EntityId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The link of an entity to one of its parent entities, and whether it inherits the parent's
 * administrators and members.
 */
public class DBEntityLink implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null-tolerant predicates for Guava filtering; a null link never matches.
     */
    public static final Predicate<DBEntityLink> INHERITS_ADMIN = new Predicate<DBEntityLink>() {
        @Override
        public boolean apply(@Nullable final DBEntityLink input) {
            return input != null && input.isInheritsAdmins();
        }
    };

    public static final Predicate<DBEntityLink> INHERITS_MEMBERS = new Predicate<DBEntityLink>() {
        @Override
        public boolean apply(@Nullable final DBEntityLink input) {
            return input != null && input.isInheritsMembers();
        }
    };

    private EntityId _entityId;
    private EntityId _linkedEntityId;
    private boolean _inheritsAdmins;
    private boolean _inheritsMembers;

    public DBEntityLink() {
        // for the persistence layer and the setters
    }

    /**
     * A link of a (new) entity to the parent.
     */
    public DBEntityLink(@Nonnull final EntityId linkedEntityId, final boolean inheritsAdmins, final boolean inheritsMembers) {
        // The child id stays null here until setEntityId is called.
        _linkedEntityId = linkedEntityId;
        _inheritsAdmins = inheritsAdmins;
        _inheritsMembers = inheritsMembers;
    }

    /**
     * @return the child entity, the owner of the link
     */
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(final EntityId entityId) {
        _entityId = entityId;
    }

    /**
     * @return the parent entity
     */
    public EntityId getLinkedEntityId() {
        return _linkedEntityId;
    }

    public void setLinkedEntityId(final EntityId linkedEntityId) {
        _linkedEntityId = linkedEntityId;
    }

    public boolean isInheritsAdmins() {
        return _inheritsAdmins;
    }

    public void setInheritsAdmins(final boolean inheritsAdmins) {
        _inheritsAdmins = inheritsAdmins;
    }

    public boolean isInheritsMembers() {
        return _inheritsMembers;
    }

    public void setInheritsMembers(final boolean inheritsMembers) {
        _inheritsMembers = inheritsMembers;
    }

    @Override
    public String toString() {
        // Only the flags that are set are printed, e.g. "DBEntityLink[a -> b, admins]"; null ids
        // print as "null".
        return "DBEntityLink[" + _entityId + " -> " + _linkedEntityId + (_inheritsAdmins ? ", admins" : "")
                + (_inheritsMembers ? ", members" : "") + "]";
    }
}
