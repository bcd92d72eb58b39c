package de.braretix.onx.container.integration.persistence.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

/**
 * One stored role of a person in an entity, read together with the type of the entity and the
 * name and state of the person.
 */
public class DBEntityMemberRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityId _entityId;
    private EntityType _entityType;
    private PersonId _personId;
    private String _role;
    private String _firstName;
    private String _lastName;
    /**
     * Starts as true, so a row whose active flag is never set counts as an active person.
     */
    private boolean _active = true;

    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(final EntityId entityId) {
        _entityId = entityId;
    }

    public EntityType getEntityType() {
        return _entityType;
    }

    public void setEntityType(final EntityType entityType) {
        _entityType = entityType;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(final PersonId personId) {
        _personId = personId;
    }

    /**
     * The name of the role ({@link EntityMemberRole#getName()}).
     */
    public String getRole() {
        return _role;
    }

    public void setRole(final String role) {
        _role = role;
    }

    /**
     * Converts the stored name on every call, while getRole returns the raw string. Whatever
     * EntityMemberRole.valueOf does with a null or unknown name happens here, on each read, not
     * when the row was loaded.
     */
    public EntityMemberRole getMemberRole() {
        return EntityMemberRole.valueOf(_role);
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(final String firstName) {
        _firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(final String lastName) {
        _lastName = lastName;
    }

    /**
     * Whether the person is active (activated and not blocked).
     */
    public boolean isActive() {
        return _active;
    }

    public void setActive(final boolean active) {
        _active = active;
    }
}
