package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * Reads the stored (direct) memberships of entities.
 */
public interface EntityMemberReadDataService {

    /**
     * @return the members of each entity
     */
    @Nonnull
    ImmutableListMultimap<EntityId, EntityMemberWithPerson> getByEntityIds(@Nonnull Set<EntityId> entityIds);

    /**
     * @return the memberships of the person
     */
    @Nonnull
    ImmutableList<EntityMemberWithEntityType> getEntityMembersByPersonId(@Nonnull PersonId personId);

    /**
     * @return the persons with any of the roles in the entities of the types, per entity
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getMembersByEntityTypesAndRoles(@Nonnull Set<EntityType> entityTypes,
            @Nonnull Set<EntityMemberRole> roles);

    /**
     * Passes every stored role as a member with this one role.
     *
     * @return the number of roles passed
     */
    int forAllEntityMembers(@Nonnull Consumer<EntityMember> consumer);
}
