/*
 * Declares reads of role definitions and of the roles persons hold, a filter for which roles a
 * caller may see, and ways to add or replace a person's roles. Changes run either under an
 * authorization context or with an override flag and a collector for server events.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableSet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import java.util.Set;

/**
 * The configured roles of persons: reading, changing (with permission checks) and their visibility.
 */
public interface PersonRoleService {

    ImmutableMap<String, Role> getAllPersonAndStaticRoles( );

    ImmutableList<String> getVisibleRoleNames();

    Set<PersonRole> getAllNonHiddenPersonRoles( );

    /**
     * Keys the result by a Boolean, so the given roles fall into a true group and a false group
     * for this context.
     */
    ImmutableSetMultimap<Boolean, PersonRole> filterVisibleRoles( Iterable<PersonRole> roles, AuthorizationCheckContext authCtx );

    ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personIds);

    ImmutableSetMultimap<PersonId, PersonRole> getVisibleRolesFor(Set<PersonId> personIds, AuthorizationCheckContext authorizationContext);

    void addPersonRoles(PersonId personToChange, Set<PersonRole> newRoles, AuthorizationCheckContext authCtx);

    void savePersonRoles(PersonId personIdToChange, Set<PersonRole> newRoles, AuthorizationCheckContext authCtx);

    /**
     * Unlike the other save, takes no authorization context but an override flag and a collector
     * for server events.
     */
    void savePersonRoles( PersonId personToChangeRolesFor, Set<PersonRole> roleNames, boolean override, ServerEventCollector serverEventCollector );

    /**
     * @return the roles of the person
     */
    default ImmutableSet<PersonRole> getPersonRoles(final PersonId personId) {
        // Wraps the person in a one-element set, calls the batch lookup and takes that person's
        // entry. ImmutableSetMultimap.get returns an empty set for a missing key, so a person
        // without roles yields an empty set, not null.
        return getPersonRoles(ImmutableSet.of(personId)).get(personId);
    }
}
