package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberRole;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The roles of persons in entities: one row per entity, person and role.
 */
public interface EntityMemberDAO {

    /**
     * The rows of all members of the given entities, across all persons and roles. A person with
     * two roles in one entity gives two rows.
     */
    @Nonnull
    ImmutableList<DBEntityMemberRole> getMemberRolesByEntityIds(@Nonnull Set<EntityId> entityIds);

    /**
     * The rows of the given persons across all entities they have a role in. As with the entity
     * lookup, each role of a person in an entity is its own row, so one person can appear many
     * times.
     */
    @Nonnull
    ImmutableList<DBEntityMemberRole> getMemberRolesByPersonIds(@Nonnull Set<PersonId> personIds);

    /**
     * The rows of the given roles (by name) in entities of the given types.
     */
    @Nonnull
    ImmutableList<DBEntityMemberRole> getMemberRolesByEntityTypesAndRoles(@Nonnull Set<EntityType> entityTypes,
            @Nonnull Set<String> roles);

    /**
     * The persons with the role (by name) in the entity, in the order they got it (first who got it first).
     */
    @Nonnull
    ImmutableList<PersonId> getPersonIdsWithRoleInOrder(@Nonnull EntityId entityId, @Nonnull String role);

    /**
     * Adds the roles (by name) of the persons in the entities; roles they already have are kept once.
     */
    void insertMemberRoles(@Nonnull Set<EntityId> entityIds, @Nonnull Set<PersonId> personIds, @Nonnull Set<String> roles);

    /**
     * Deletes the roles (by name; null for all roles) of the persons in the entities.
     */
    void deleteMemberRoles(@Nonnull Set<EntityId> entityIds, @Nonnull Set<PersonId> personIds, @Nullable Set<String> roles);

    /**
     * Deletes all roles of all persons in the entities.
     */
    void deleteMembersOfEntities(@Nonnull Set<EntityId> entityIds);

    /**
     * Deletes all roles of the persons in all entities.
     */
    void deleteMembershipsOfPersons(@Nonnull Set<PersonId> personIds);

    /**
     * Passes every stored row.
     *
     * @return the number of rows passed
     */
    int forAllMemberRoles(@Nonnull Consumer<DBEntityMemberRole> consumer);
}
