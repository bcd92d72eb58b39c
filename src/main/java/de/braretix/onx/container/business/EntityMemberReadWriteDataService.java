package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Reads and writes the stored (direct) memberships of entities, with a cache per entity and per
 * person.
 */
public interface EntityMemberReadWriteDataService extends EntityMemberReadDataService, EntityMemberWriteDataService {

    /**
     * @return the members of the entity
     */
    @Nonnull
    ImmutableList<EntityMemberWithPerson> getEntityMemberByEntityId(@Nonnull EntityId entityId);

    /**
     * @return the memberships of each person
     */
    @Nonnull
    ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getByPersonIds(@Nonnull Set<PersonId> personIds);

    /**
     * The persons with the role in the entity, in the order they got it (first who got it first).
     */
    @Nonnull
    ImmutableList<PersonId> getPersonIdsWithRoleInOrder(@Nonnull EntityId entityId, @Nonnull EntityMemberRole role);

    /**
     * Sets the roles of each of the persons in each of the entities to exactly the given ones; no
     * roles removes the memberships.
     */
    void persistMemberRoles(@Nonnull Set<EntityId> entityIds, @Nonnull Set<PersonId> personIds, @Nonnull Set<EntityMemberRole> roles);

    /**
     * Removes the roles to remove from and adds the roles to add to the roles of each of the persons
     * in each of the entities; other roles stay.
     */
    void mergeMemberRoles(@Nonnull Set<EntityId> entityIds, @Nonnull Set<PersonId> personIds,
            @Nonnull Set<EntityMemberRole> rolesToRemove, @Nonnull Set<EntityMemberRole> rolesToAdd);

    /**
     * Deletes all memberships in the entities.
     */
    void deleteMembersOfEntities(@Nonnull Set<EntityId> entityIds);

    /**
     * Deletes all memberships of the persons.
     */
    void deleteMembershipsOfPersons(@Nonnull Set<PersonId> personIds);
}
