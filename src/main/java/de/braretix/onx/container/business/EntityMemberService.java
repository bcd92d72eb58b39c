package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The members of entities: their direct roles, the members and administrators inherited from
 * parent entities, and the changes of roles with the events that follow them.
 */
public interface EntityMemberService {

    /**
     * For the inherited members as well, use getEntityAndInheritedMembersByEntityId, which marks
     * them with their InheritsRole.
     */
    @Nonnull
    ImmutableList<EntityMemberWithPerson> getEntityMembersByEntityId(@Nonnull EntityId entityId);

    /**
     * The batch form of getEntityMembersByEntityId. A Guava ListMultimap keeps no key with an
     * empty list, so an entity without members has no key in the result; use get, which gives an
     * empty list, rather than expecting every id as a key.
     */
    @Nonnull
    ImmutableListMultimap<EntityId, EntityMemberWithPerson> getEntityMembersByEntityIds(@Nonnull Set<EntityId> entityIds);

    /**
     * @return the direct members of the entity by person
     */
    @Nonnull
    ImmutableMap<PersonId, EntityMemberWithPerson> getEntityMembersMappedByEntityId(@Nonnull EntityId entityId);

    /**
     * @return the memberships of each person
     */
    @Nonnull
    ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getEntityMembersByPersonIds(@Nonnull Set<PersonId> personIds);

    /**
     * The memberships of one person; getEntityMembersByPersonIds answers for many persons at once.
     */
    @Nonnull
    ImmutableList<EntityMemberWithEntityType> getEntityMembershipsByPersonId(@Nonnull PersonId personId);

    @CheckForNull
    EntityMemberWithEntityType getMemberByPersonIdAndEntityId(@Nonnull PersonId personId, @Nonnull EntityId entityId);

    /**
     * @return the memberships of the person in those of the entities he is member of
     */
    @Nonnull
    ImmutableMap<EntityId, EntityMemberWithEntityType> getMemberByPersonIdAndEntityIds(@Nonnull PersonId personId,
            @Nonnull Set<EntityId> entityIds);

    /**
     * @return the persons each entity inherits (its administrators or its members, as the role
     *         says) from the parents it is linked to with that inheritance, transitively
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getInheritedMembers(@Nonnull InheritsRole role, @Nonnull Set<EntityId> entityIds);

    /**
     * @return the direct and the inherited members of the entity by person; inherited ones carry
     *         their {@link InheritsRole}
     */
    @Nonnull
    ImmutableListMultimap<PersonId, EntityMemberWithPerson> getEntityAndInheritedMembersByEntityId(@Nonnull EntityId entityId);

    /**
     * @return a page of the persons the entity inherits with the role, filtered by name and sorted
     *         by last name
     */
    @Nonnull
    ListAndCount<EntityMemberWithPerson> getInheritPersons(@Nonnull EntityId entityId, @Nonnull InheritsRole role, @Nullable String filter,
            boolean activeOnly, @Nonnull AuthorizationCheckContextWithUserId authorizationContext, int offset, int limit);

    /**
     * @return the entities in which each person has any of the roles
     */
    @Nonnull
    ImmutableSetMultimap<PersonId, EntityId> getEntityIdsByPersonIdAndMemberRoles(@Nonnull Set<PersonId> personIds,
            @Nonnull Set<EntityMemberRole> roles);

    /**
     * @return the persons with any of the roles in entities of the types, per entity
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles(@Nonnull Set<EntityType> entityTypes,
            @Nonnull Set<PersonId> personIds, @Nonnull Set<EntityMemberRole> roles);

    /**
     * @return the roles of the person in the entities of the types that the user may see
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityMemberRole> getMemberRolesByPersonIdAndEntityTypes(@Nonnull PersonId personId,
            @Nonnull Set<EntityType> entityTypes, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * @return for each person the other persons that have member rights in an entity in which he
     *         has member rights too
     */
    @Nonnull
    ImmutableSetMultimap<PersonId, PersonId> getMembersOfSameEntityOfPersons(@Nonnull Set<PersonId> personIds);

    /**
     * @return true if both persons have member rights in a common entity
     */
    boolean isMemberOfSameEntity(@Nonnull PersonId personId, @Nonnull PersonId otherPersonId);

    /**
     * Removes the roles to remove from and adds the roles to add to the roles of each of the
     * persons in the entity (a state of the member or event workflow replaces the other states of
     * that workflow), stores them and collects the events of the change.
     */
    void updateMemberRoles(@Nonnull EntityId entityId, @Nonnull Set<PersonId> personIds, @Nonnull Set<EntityMemberRole> rolesToRemove,
            @Nonnull Set<EntityMemberRole> rolesToAdd, @Nonnull ServerEventCollector eventCollector, @Nonnull MemberChangeOptions options,
            @Nonnull EntityMemberChangedCallback callback);
}
