package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AdminRoleForEntitiesException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MakeCoAdminStatusKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The administration of entities: the administrator (one per entity) and the co-administrators.
 */
public interface EntityAdministrationWorkflowService {

    /**
     * @return the membership of the administrator of the entity, or null
     */
    @CheckForNull
    EntityMember getAdmin(@Nonnull EntityId entityId);

    /**
     * The direct co-administrators of the entity, each with the person.
     */
    @Nonnull
    ImmutableList<EntityMemberWithPerson> getDirectCoAdmins(@Nonnull EntityId entityId);

    /**
     * @return the administrators and co-administrators of each entity
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getDirectAdminsAndCoAdmins(@Nonnull Set<EntityId> entityIds);

    /**
     * @return a page of the active administrators and co-administrators of the entity
     */
    @Nonnull
    ListAndCount<PersonTeaserModel> getActiveAdminsByEntityId(@Nonnull EntityId entityId, int offset, int limit,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * @return the entities the person administrates
     */
    @Nonnull
    ImmutableList<EntityInfo> getAdminEntities(@Nonnull PersonId personId, @Nonnull AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * @return the person who gets the administration of entities whose administrator goes away
     *         (configured), or null
     */
    @CheckForNull
    PersonTeaserModel getPersonForAdminRightsTransfer(@Nonnull AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Makes the member the administrator; the old administrator becomes co-administrator or
     * member, as the options say.
     */
    void grantMemberToAdmin(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull MemberChangeOptions options);

    /**
     * Like the overload without a collector, but the server events of the change go to the given
     * collector.
     */
    void grantMemberToAdmin(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull MemberChangeOptions options,
            @Nonnull ServerEventCollector eventCollector);

    /**
     * Makes the persons co-administrators.
     *
     * @return how many persons changed and how many were administrators already
     */
    @Nonnull
    ImmutableMap<MakeCoAdminStatusKey, Integer> grantMembersToCoAdmin(@Nonnull EntityId entityId, @Nonnull Set<PersonId> personIds,
            @Nonnull MemberChangeOptions options);

    /**
     * Makes the persons co-administrators; if the entity has no administrator, the user becomes it.
     */
    void makeCoAdminWithMeAsAdminFallback(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Takes the co-administration from the persons; they stay members.
     */
    void deleteCoAdmins(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds);

    /**
     * Gives the administration of the entity from the administrator to the configured person.
     *
     * @throws AdminRoleForEntitiesException if no person for the transfer is configured
     */
    void transferAdminRightsToDefaultAdmin(@Nonnull EntityId entityId, @Nonnull PersonId adminId, @Nonnull MemberChangeOptions options)
            throws AdminRoleForEntitiesException;
}
