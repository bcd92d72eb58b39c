/*
 * Immutable server event carrying a person id plus the role sets before and after a change, so
 * receivers can work out added and removed roles by set difference. Both sets are Guava
 * ImmutableSets, so neither the event nor its receivers can change them after construction.
 */
package de.braretix.onx.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: the roles of a person changed.
 */
@ParametersAreNonnullByDefault
public class PersonRolesChangedEvent implements ServerEvent {

    private final PersonId _personId;
    private final ImmutableSet<PersonRole> _oldRoles;
    private final ImmutableSet<PersonRole> _newRoles;

    /**
     * The sets are not compared here. With old {A, B} and new {B, C}, A was removed and C added;
     * equal sets are accepted as they are.
     */
    public PersonRolesChangedEvent(final PersonId personId, final ImmutableSet<PersonRole> oldRoles,
            final ImmutableSet<PersonRole> newRoles) {
        _personId = personId;
        _oldRoles = oldRoles;
        _newRoles = newRoles;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * Roles before the change.
     */
    @Nonnull
    public ImmutableSet<PersonRole> getOldRoles() {
        return _oldRoles;
    }

    /**
     * Roles after the change.
     */
    @Nonnull
    public ImmutableSet<PersonRole> getNewRoles() {
        return _newRoles;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("personId", _personId).add("oldRoles", _oldRoles)
                .add("newRoles", _newRoles).toString();
    }
}
