/*
 * Gathers an entity's administrators for display, grouped by role. After the ENTITY_READ_DETAILS
 * check, the direct admins, the co-administrators and the inherited admins are collected, the
 * teasers for all of their persons are fetched in one call, and each person is turned into an
 * entry by membership. That step hides persons whose teaser is missing or not visible.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.SecretEntityMember;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMembershipInfoService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.PublicEntityMember;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Lists the administrators, co-administrators and inherited administrators of an entity with the
 * teasers of the persons; a person the user may not see is listed as secret member.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMembershipInfoServiceImpl implements EntityMembershipInfoService {

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Override
    public ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> getAllEntityAdmins(final EntityId entityId,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        final ImmutableList<EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityId(entityId);
        final ImmutableList<EntityMemberWithPerson> admins = FluentIterable.from(members)
                .filter(m -> m.getRoles().contains(EntityMemberRole.ADMIN)).toList();
        // Admins who also hold CO_ADMIN are left out here, so no person is listed under both
        // direct roles.
        final ImmutableList<EntityMemberWithPerson> coAdmins = FluentIterable.from(members)
                .filter(m -> m.getRoles().contains(EntityMemberRole.CO_ADMIN) && !m.getRoles().contains(EntityMemberRole.ADMIN)).toList();
        // Inherited admins are not filtered against the direct ones, so a person can appear both
        // under a direct role and under INHERIT_ADMINS.
        final ImmutableSet<PersonId> inheritedAdmins = _entityMemberService
                .getInheritedMembers(InheritsRole.INHERIT_ADMINS, ImmutableSet.of(entityId)).get(entityId);

        // The set builder drops duplicates, so each person's teaser is asked for only once.
        final ImmutableSet<PersonId> allPersons = ImmutableSet.<PersonId>builder()
                .addAll(FluentIterable.from(admins).transform(EntityMember::getPersonId))
                .addAll(FluentIterable.from(coAdmins).transform(EntityMember::getPersonId))
                .addAll(inheritedAdmins)
                .build();
        // One teaser lookup for all three groups, judged for the user in the context; this map
        // decides who is shown.
        final ImmutableMap<PersonId, PersonTeaserModel> teasers = _profileTeaserService.getPersonTeasersByIds(allPersons, authorizationContext);

        final ImmutableListMultimap.Builder<RoleOrInheritedRole, EntityMembership> result = ImmutableListMultimap.builder();
        addAll(result, EntityMemberRole.ADMIN, admins, teasers);
        addAll(result, EntityMemberRole.CO_ADMIN, coAdmins, teasers);
        // Inherited admins have no stored member roles here, so their entries get an empty role
        // set.
        for (final PersonId personId : inheritedAdmins) {
            result.put(InheritsRole.INHERIT_ADMINS, membership(teasers.get(personId), ImmutableSet.<EntityMemberRole>of()));
        }
        // ImmutableListMultimap keeps insertion order, so admins come first, then co-admins, then
        // inherited admins, each in the order the member service returned them.
        return result.build();
    }

    /**
     * Adds each member under role with all of their own roles, so an entry also shows the other
     * roles the person holds.
     */
    private static void addAll(final ImmutableListMultimap.Builder<RoleOrInheritedRole, EntityMembership> result,
            final EntityMemberRole role, final List<EntityMemberWithPerson> members, final ImmutableMap<PersonId, PersonTeaserModel> teasers) {
        for (final EntityMemberWithPerson member : members) {
            result.put(role, membership(teasers.get(member.getPersonId()), member.getRoles()));
        }
    }

    @Nonnull
    private static EntityMembership membership(final PersonTeaserModel teaser, final ImmutableSet<EntityMemberRole> roles) {
        // A missing teaser and a teaser that is not visible are treated alike: the entry is the
        // shared SecretEntityMember.INSTANCE instead of one built from the person's teaser and
        // roles.
        return teaser != null && teaser.isVisible() ? new PublicEntityMember(teaser, roles) : SecretEntityMember.INSTANCE;
    }
}
