/*
 * Exposes the member-related operations of an entity to the presentation layer. Each public method
 * takes the current user's authorization context from the session provider, usually checks a
 * static action on it, and then hands the work to a business service for members, administration,
 * invitations, events, waitlists or notifications. Read methods load the raw member records once,
 * select and page them by role or inherited role, and fetch person teasers for the selected page
 * in one batch. Members whose profile the user may not read are replaced by a shared secret
 * placeholder, and event status changes finish by recomputing the caller's allowed actions and own
 * member status.
 */
package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.I18nServiceException;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.SecretEntityMember;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityInvitationWorkflowService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowMigrationService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityMembershipInfoService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EventWaitlistService;
import de.braretix.onx.container.business.RandomEntityMemberService;
import de.braretix.onx.container.presentation.shared.EntityMemberController;
import de.braretix.onx.container.presentation.shared.MemberWorkflowMigrationOption;
import de.braretix.onx.container.presentation.shared.model.EventMembershipChangeResult;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityAdminTransferModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberConfiguratorInfo;
import de.braretix.onx.container.shared.model.EntityMemberPagerParams;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.EntityMembershipInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.InvitationResultKey;
import de.braretix.onx.container.shared.model.JoinChildEntityViewData;
import de.braretix.onx.container.shared.model.MakeCoAdminStatusKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.PublicEntityMember;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.EmailModel;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.text.Collator;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityMemberControllerImpl implements EntityMemberController {

    /**
     * Used only for warnings: a readable member whose teaser could not be loaded, and a child
     * entity id with no database record.
     */
    private static final Logger LOG = LoggerFactory.getLogger(EntityMemberControllerImpl.class);
    /**
     * Number of random member ids requested for the teaser strip; the returned list can be shorter
     * when some teasers are not available.
     */
    private static final int RANDOM_PERSON_TEASER_COUNT = 3;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;
    @Autowired
    private EntityMemberService _entityMemberService;
    @Autowired
    private RandomEntityMemberService _randomEntityMemberService;
    /**
     * Used both for sending messages to members and for building the feedback e-mail model for
     * admins.
     */
    @Autowired
    private EntityMemberNotificationService _entityNotificationService;
    @Autowired
    private EntityMemberWorkflowService _entityMemberWorkflowService;
    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationWorkflowService;
    @Autowired
    private EntityEventWorkflowService _entityEventWorkflowService;
    @Autowired
    private EntityInvitationWorkflowService _entityInvitationWorkflowService;
    @Autowired
    private EntityService _entityService;
    @Autowired
    private PersonService _personService;
    @Autowired
    private ProfileTeaserService _profileTeaserService;
    @Autowired
    private I18nService _i18nService;
    /**
     * Source of the waiting-list participants, whose order decides the order of the waiting-list
     * page.
     */
    @Autowired
    private EventWaitlistService _waitlistService;
    @Autowired
    private EntityMemberWorkflowMigrationService _entityMemberWorkflowMigrationService;
    @Autowired
    private EntityChildrenService _entityChildrenService;
    /**
     * Used only to answer getAllEntityAdmins.
     */
    @Autowired
    private EntityMembershipInfoService _entityAdminInfoService;
    /**
     * Supplies the maximum allowed length of an invitation message.
     */
    @Autowired
    private Settings _settings;
    /**
     * Compares the password typed by the user with the stored hash before the self-service admin
     * transfer model is built.
     */
    @Autowired
    private PasswordEncoder _passwordEncoder;

    /**
     * Requires read access to the entity's details, then loads teasers for up to three randomly
     * chosen members in one call.
     */
    @Override
    public ImmutableList<PersonTeaserModel> getRandomMembers(final EntityId id) throws ServiceException {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authCtx.check(id, StaticEntityAction.ENTITY_READ_DETAILS);
        final ImmutableSet<PersonId> ids = _randomEntityMemberService.getRandomMemberIds(id, RANDOM_PERSON_TEASER_COUNT);
        final Map<PersonId, PersonTeaserModel> resultMap = _profileTeaserService.getPersonTeasersByIds(ids, authCtx);
        // Iterating the id set rather than the result map keeps the order chosen by the random
        // service; Functions.forMap with a null default turns ids that have no teaser into null,
        // and the notNull filter drops them, so three ids with one missing teaser yield a list of
        // two.
        return FluentIterable.from(ids).transform(Functions.forMap(resultMap, null)).filter(Predicates.notNull()).toList();
    }

    /**
     * Loads every member record of the entity once; the same map serves both for picking the
     * requested role page and for looking up roles when the page is converted.
     */
    @Override
    public ListAndCount<EntityMembership> getEntityMembersByFilter(final EntityId entityId,
                                                                  final RoleOrInheritedRole roleOrInheritedRole,
                                                                  final String filter,
                                                                  final int offset,
                                                                  final int count) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);

        // The returned map is keyed by person id, which is what convertToEntityMember relies on
        // when it looks up the record of a person for this entity.
        final ImmutableMap<PersonId, EntityMemberWithPerson> allMembers = _entityMemberService.getEntityMembersMappedByEntityId(entityId);

        final ListAndCount<EntityMemberWithPerson> resultMembers
                = getMembersWithRole(entityId, allMembers, offset, count, roleOrInheritedRole, filter);

        // Teasers are fetched only for the persons on the selected page, not for all members of
        // the entity.
        final Map<PersonId, PersonTeaserModel> simplePersonsMapByIds
                = _profileTeaserService.getPersonTeasersByIds(EntityMemberUtil.transformToPersonIdSet(resultMembers),
                                                              authorizationContext);
        return convertToEntityMember(entityId, resultMembers, simplePersonsMapByIds, allMembers, authorizationContext);
    }

    /**
     * No check is made here; the current user's context is handed to the membership info service
     * together with the entity id.
     */
    @Override
    public ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> getAllEntityAdmins(final EntityId entityId) {
        return _entityAdminInfoService.getAllEntityAdmins(entityId, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    /**
     * Turns a page of member records into what the client may see: a public member with teaser and
     * roles, or the secret placeholder. The readable profiles are found with one filterRoles call
     * that receives a ProfileReadRole for every person on the page and returns the profile ids the
     * user may read.
     */
    @Nonnull
    private static ListAndCount<EntityMembership> convertToEntityMember(final EntityId entityId,
                                                                        final ListAndCount<EntityMemberWithPerson> entityMembers,
                                                                        final Map<PersonId, PersonTeaserModel> simplePersonsMapByIds,
                                                                        final Map<PersonId, EntityMemberWithPerson> allEntityMembers,
                                                                        final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableSet<ProfileId> publicProfiles = authorizationContext.filterRoles(
                entityMembers.stream()
                        .map(EntityMember::getPersonId)
                        .map(ProfileReadRole::of)
                        .collect(ImmutableSet.toImmutableSet())
        );
        // Lists.transform returns a lazy view, so applySafe runs again each time an element is
        // read; the captured maps and set must therefore stay unchanged for as long as the
        // returned list is used.
        final List<EntityMembership> data = Lists.transform(entityMembers, new NullPermeableFunction<EntityMemberWithPerson, EntityMembership>() {
            @Override
            protected EntityMembership applySafe(final EntityMemberWithPerson member) {
                final PersonId memberId = member.getPersonId();
                // Hidden members are replaced instead of removed, so positions in the page and the
                // total count stay the same.
                if (!publicProfiles.contains(memberId.asProfileId())) {
                    return SecretEntityMember.INSTANCE;
                }
                final PersonTeaserModel teaser = simplePersonsMapByIds.get(memberId);
                if (teaser != null) {
                    final EntityMemberWithPerson m;
                    // Inherited members can carry a record of another entity; in that case the
                    // roles shown come from the person's own record in this entity, and a person
                    // with no direct record there gets an empty role set.
                    if (entityId.equals(member.getEntityId())) {
                        // use the one we already have
                        m = member;
                    } else {
                        // get the record for the group we want to see
                        m = allEntityMembers.get(memberId);
                    }
                    final ImmutableSet<EntityMemberRole> roles;
                    if (m != null) {
                        roles = m.getRoles();
                    } else {
                        roles = ImmutableSet.of();
                    }
                    return new PublicEntityMember(teaser, roles);
                } else {
                    // The profile may be read but no teaser came back; the member is logged and
                    // shown as the secret placeholder rather than failing the whole page.
                    LOG.warn("could not load profile for entity member (entityId: {}, personId: {})",
                             member.getEntityId(),
                             member.getPersonId());
                    return SecretEntityMember.INSTANCE;
                }
            }
        });

        // The total of the incoming page is kept, so pager totals still count hidden members.
        return new ListAndCount<>(entityMembers.getMaxCount(), data);
    }

    /**
     * Requires modify permission. Computes which of six management actions the user may perform,
     * builds one page per requested role from a single load of the member map, fetches teasers for
     * the union of all pages in one call, and converts each page with the same teaser map.
     */
    @Override
    public EntityMemberConfiguratorInfo getEntityMemberConfiguratorInfo(final EntityId id, final ImmutableMap<RoleOrInheritedRole, EntityMemberPagerParams> pagers) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        authorizationContext.check(id, StaticEntityAction.ENTITY_MODIFY);

        final EntityMemberConfiguratorInfo result = new EntityMemberConfiguratorInfo();
        final ImmutableMap<PersonId, EntityMemberWithPerson> unfilteredMembers = _entityMemberService.getEntityMembersMappedByEntityId(id);
        final ImmutableSet<StaticEntityAction> actions = ImmutableSet.of(StaticEntityAction.ENTITY_MAKE_ADMIN, StaticEntityAction.ENTITY_MAKE_COADMIN,
                StaticEntityAction.ENTITY_MANAGE_MEMBER, StaticEntityAction.ENTITY_DELETE_COADMIN, StaticEntityAction.ENTITY_EXPORT_MEMBERS, StaticEntityAction.ENTITY_INVITE);
        // The result of checking all six actions at once is stored so the client can enable or
        // disable its controls without further calls.
        result.setMay(authorizationContext.may(id, actions));
        final ImmutableMap.Builder<RoleOrInheritedRole, ListAndCount<EntityMemberWithPerson>> entityMembersBuilder = ImmutableMap.builder();
        for (final Map.Entry<RoleOrInheritedRole, EntityMemberPagerParams> entry : pagers.entrySet()) {
            final EntityMemberPagerParams pager = entry.getValue();
            final RoleOrInheritedRole roleOrInheritedRole = entry.getKey();
            final ListAndCount<EntityMemberWithPerson> orderedPagedMember
                    = getMembersWithRole(id, unfilteredMembers, pager.getOffset(), pager.getLimit(), roleOrInheritedRole, "");
            entityMembersBuilder.put(roleOrInheritedRole, orderedPagedMember);
        }
        final ImmutableMap<RoleOrInheritedRole, ListAndCount<EntityMemberWithPerson>> entityMember = entityMembersBuilder.build();

        // Pages are concatenated and turned into a set, so a person who appears under several
        // roles is requested only once.
        final Map<PersonId, PersonTeaserModel> simplePersonsMapByIds = _profileTeaserService.getPersonTeasersByIds(FluentIterable
                .from(Iterables.concat(entityMember.values())).transform(EntityMember.GET_PERSON_ID).toSet(), authorizationContext);

        final ImmutableMap.Builder<RoleOrInheritedRole, ListAndCount<EntityMembership>> entityMemberShips = ImmutableMap.builder();
        for (final Map.Entry<RoleOrInheritedRole, ListAndCount<EntityMemberWithPerson>> entry : entityMember.entrySet()) {
            entityMemberShips.put(entry.getKey(), convertToEntityMember(id,
                                                                        entry.getValue(),
                                                                        simplePersonsMapByIds,
                                                                        unfilteredMembers,
                                                                        authorizationContext));
        }
        result.setEntityMembers(entityMemberShips.build());

        return result;
    }

    /**
     * Chooses how a role page is built. The waiting list is tested first because its order comes
     * from the waitlist service; every other value is dispatched through the visitor to either a
     * direct role or an inherited role.
     */
    @Nonnull
    private ListAndCount<EntityMemberWithPerson> getMembersWithRole(final EntityId entityId,
                                                                    final ImmutableMap<PersonId, EntityMemberWithPerson> allMembers,
                                                                    final int offset,
                                                                    final int limit,
                                                                    final RoleOrInheritedRole roleOrInheritedRole,
                                                                    final String filter) {
        if (EntityMemberRole.EVENT_IS_ON_WAITINGLIST.equals(roleOrInheritedRole)) {
            return getMembersOnWaitlist(entityId, offset, limit, allMembers, filter);
        } else {
            return roleOrInheritedRole.accept(new RoleOrInheritedRole.Visitor<ListAndCount<EntityMemberWithPerson>>() {
                @Override
                public ListAndCount<EntityMemberWithPerson> visit(final EntityMemberRole role) {
                    // Direct roles: keeps records holding the role, applies the search filter, and
                    // sorts by last name with a German-locale Collator, so accented letters sort
                    // linguistically rather than by code point.
                    final List<EntityMemberWithPerson> member = FluentIterable
                            .from(EntityMemberUtil.filterByRoles(allMembers.values(), role))
                            .filter(EntityMemberUtil.matchSearchQuery(filter))
                            .toSortedList(Ordering.from(Collator.getInstance(Locale.GERMAN)).onResultOf(EntityMemberWithPerson.LASTNAME));
                    // The full sorted list is handed to ListAndCount together with offset and
                    // limit.
                    return new ListAndCount<EntityMemberWithPerson>(member, offset, limit);
                }

                @Override
                public ListAndCount<EntityMemberWithPerson> visit(final InheritsRole role) {
                    // Inherited roles are filtered and paged by the member service itself;
                    // activeOnly is false here, so inactive inherited persons are included.
                    return _entityMemberService.getInheritPersons(entityId, role, filter,
                                                                  false,
                                                                  _authorizationContextProvider.getAuthorizationContextForCurrentUser(),
                                                                  offset, limit);
                }
            });
        }
    }

    /**
     * Builds the waiting-list page in the order given by the waitlist service. Ids without a
     * record in the member map, or whose record no longer holds the waiting-list role, are dropped
     * before the search filter is applied.
     */
    @Nonnull
    private ListAndCount<EntityMemberWithPerson> getMembersOnWaitlist(final EntityId entityId,
                                                                      final int offset,
                                                                      final int limit,
                                                                      final ImmutableMap<PersonId, EntityMemberWithPerson> allMembers,
                                                                      final String filter) {
        final ImmutableSet<PersonId> allPersonsOnWaitinglist = _waitlistService
                .getParticipantsFromWaitlist(ImmutableSet.of(entityId))
                .get(entityId);
        // Example: waitlist A, B, C where B has no record in allMembers gives the list A, C, which
        // is then handed with the requested offset and limit to ListAndCount.
        final ImmutableList<EntityMemberWithPerson> waitingList = FluentIterable
                .from(allPersonsOnWaitinglist)
                .transform(Functions.forMap(allMembers, null)).filter(Predicates.notNull())
                .filter(member -> member.getRoles().contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST))
                .filter(EntityMemberUtil.matchSearchQuery(filter))
                .toList();
        return new ListAndCount<>(waitingList, offset, limit);
    }

    /**
     * Returns teasers for persons who get a role through inheritance. Only the requested page is
     * loaded from the member service, and teasers are fetched for those persons in one call.
     */
    @Override
    public ListAndCount<PersonTeaserModel> getInheritPersons(final EntityId entityId,
                                                             final InheritsRole inheritsRole,
                                                             final boolean activeOnly,
                                                             final int offset,
                                                             final int limit) {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        final ListAndCount<EntityMemberWithPerson> subList = _entityMemberService.getInheritPersons(entityId, inheritsRole, "", activeOnly,
                                                                                                    authCtx, offset, limit);
        final ImmutableMap<PersonId, PersonTeaserModel> persons = _profileTeaserService.getPersonTeasersByIds(
                FluentIterable.from(subList).transform(EntityMember.GET_PERSON_ID).toSet(),
                authCtx
        );

        final ListAndCount<PersonTeaserModel> result = new ListAndCount<>(subList.size());
        // Persons without a teaser are skipped, so the page can hold fewer entries than the limit.
        for (final EntityMemberWithPerson pid : subList) {
            final PersonTeaserModel simplePersonModel = persons.get(pid.getPersonId());
            if (simplePersonModel != null) {
                result.add(simplePersonModel);
            }
        }
        // The total is copied from the member service's page, so it still counts persons whose
        // teaser was skipped.
        result.setMaxCount(subList.getMaxCount());
        return result;
    }

    @Override
    public void leaveEntity(final EntityId id) throws ServiceException {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The leave permission is checked on the entity before the workflow removes the current
        // user.
        authCtx.check(id, StaticEntityAction.ENTITY_LEAVE);
        _entityMemberWorkflowService.leaveEntity(id, authCtx.getUserId(), authCtx);
    }

    @Override
    public EntityInfo joinEntity(final EntityId id) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        _entityMemberWorkflowService.joinEntity(id, authorizationContext);
        // The entity info is loaded only after the join call has returned, using a context fetched
        // again from the provider.
        return _entityService.getInfoById(id, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public void deleteJoinRequest(final EntityId id) {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Withdraws the current user's own join request; no action is checked here before the
        // workflow call.
        _entityMemberWorkflowService.withdrawJoinRequest(id, authCtx);
    }

    @Override
    public void deleteCoAdmins(final EntityId entityId, final ImmutableSet<PersonId> persons) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The context is used only for the delete-co-admin check and is not passed on to the
        // workflow.
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_DELETE_COADMIN);

        _entityAdministrationWorkflowService.deleteCoAdmins(entityId, persons);
    }

    @Override
    public ImmutableMultiset<EntityMemberRole> getEntityMemberSizeByStatusAndRole(final EntityId id) throws ServiceException {
        // Requires the newsletter permission on the entity.
        _authorizationContextProvider.getAuthorizationContextForCurrentUser().check(id, StaticEntityAction.ENTITY_SEND_NEWSLETTER);
        final List<EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityId(id);
        // Counts every role of every member, so a member holding two roles is counted under both;
        // for example, records {MEMBER} and {MEMBER, X} give MEMBER a count of 2 and X a count of
        // 1.
        return ImmutableMultiset.copyOf(Iterables.concat(Iterables.transform(members, EntityMember.GET_ROLES)));
    }

    /**
     * Builds one localized message for each invitation outcome whose count is above zero and
     * ignores all other keys; with nothing counted the map is empty.
     */
    @Nonnull
    private ImmutableMap<InvitationResultKey, String> getSuccessfulInvitationsMessages(
            final Multiset<InvitationResultKey> numberOfInvitedPersons,
            final EntityMessages entityMessages) {
        // Example: counts INVITED_INTERNAL 3, ALREADY_INVITED_INTERNAL 0 and GRANT_TO_MEMBER 1
        // give two messages, built from 3 and from 1.
        final int alreadyInvitedInternal = numberOfInvitedPersons.count(InvitationResultKey.ALREADY_INVITED_INTERNAL);
        final int invitedInternal = numberOfInvitedPersons.count(InvitationResultKey.INVITED_INTERNAL);
        final int grantToMember = numberOfInvitedPersons.count(InvitationResultKey.GRANT_TO_MEMBER);
        final ImmutableMap.Builder<InvitationResultKey, String> messagesBuilder = ImmutableMap.builder();

        if (invitedInternal > 0) {
            //e.g. - an invitation e-mail has successfully been sent to x internal users
            messagesBuilder.put(InvitationResultKey.INVITED_INTERNAL, entityMessages.xInternalInviationWasSent(invitedInternal));
        }
        if (alreadyInvitedInternal > 0) {
            //e.g. - x internal user(s) already been successfully invited. Invitation has been skipped
            messagesBuilder.put(InvitationResultKey.ALREADY_INVITED_INTERNAL, entityMessages.xInvitationSkiped(alreadyInvitedInternal));
        }
        if (grantToMember > 0) {
            messagesBuilder.put(InvitationResultKey.GRANT_TO_MEMBER, entityMessages.xPeopleWasGrantToMember(grantToMember));
        }
        return messagesBuilder.build();
    }

    /**
     * Single-entity invitation: the entity is loaded first because both the permission check and
     * the choice of localized messages need it, and the selected editor types are passed on to the
     * workflow.
     */
    @Override
    public FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> inviteAllSelectedPersonsToEntity(
            final ImmutableSet<Person> selectedPersons,
            final EntityId entityId,
            final String inviteMessage,
            final ImmutableSet<ComponentType> selecteEditorTypes) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        // Checked on an EntityItem wrapping the loaded record, so a denied invite throws before
        // anyone is invited.
        authorizationContext.check(new EntityItem(entity), StaticEntityAction.ENTITY_INVITE);
        final FailedAndSuccessfulActionsDetails.Builder<EntityId, ImmutableMap<InvitationResultKey, String>> result = FailedAndSuccessfulActionsDetails.getBuilder();

        // Messages follow the entity's own type and the user's locale.
        final EntityMessages entityMessages = _i18nService.getEntityMessagesByEntityType(entity.getType(), authorizationContext.getLocale());
        final Multiset<InvitationResultKey> numberOfInvitedPersons = invitePersonsToEntity(selectedPersons,
                                                                                           inviteMessage, authorizationContext, entity.getId(), selecteEditorTypes);
        result.addDetails(entityId, getSuccessfulInvitationsMessages(numberOfInvitedPersons, entityMessages));

        return result.build();
    }

    /**
     * Multi-entity invitation. Permission is tested per entity with may, so a denied entity adds
     * an error entry instead of aborting the call, while permitted entities are invited and get
     * their success messages.
     */
    @Override
    public FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> inviteAllSelectedPersonsToEntities(
            final ImmutableSet<Person> selectedPersons,
            final ImmutableSet<EntityId> entityIds,
            final String inviteMessage,
            final EntityType type) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // One message set, chosen by the type argument, is used for every entity in the batch.
        final EntityMessages entityMessages = _i18nService.getEntityMessagesByEntityType(type, authorizationContext.getLocale());
        final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);
        final FailedAndSuccessfulActionsDetails.Builder<EntityId, ImmutableMap<InvitationResultKey, String>> result
                = FailedAndSuccessfulActionsDetails.getBuilder();

        // Only entities returned by getByIds are visited, so an id with no record produces no
        // entry at all.
        for (final DBEntity entity : entities.values()) {
            if (authorizationContext.may(new EntityItem(entity), StaticEntityAction.ENTITY_INVITE)) {
                final Multiset<InvitationResultKey> numberOfInvitedPersons = invitePersonsToEntity(
                        selectedPersons, inviteMessage, authorizationContext, entity.getId(), ImmutableSet.of());
                result.addDetails(entity.getId(), getSuccessfulInvitationsMessages(numberOfInvitedPersons, entityMessages));
            } else {
                // The error message reports how many selected persons could not be invited; with
                // an empty selection no error entry is added.
                final int invitationNotAllowed = selectedPersons.size();
                if (invitationNotAllowed > 0) {
                    result.addErrorMessage(entity.getId(), entityMessages.notAllowedToInviteUsers(invitationNotAllowed));
                }
            }
        }
        return result.build();
    }

    /**
     * Validates the request and then invites the persons' ids. An empty selection throws on the
     * first permitted entity, which also ends the multi-entity loop.
     */
    @Nonnull
    private Multiset<InvitationResultKey> invitePersonsToEntity(final ImmutableSet<Person> selectedPersons,
                                                                final String inviteMessage,
                                                                final AuthorizationContext authCtx,
                                                                final EntityId entityId,
                                                                final ImmutableSet<ComponentType> selectedEditorTypes) {
        if (CollectionUtil.isEmpty(selectedPersons)) {
            final I18nMessagesFactory factory = new I18nMessagesFactory();
            throw new I18nServiceException(factory.getMessage(factory.createProxy(BasicConstants.class).pleaseSelectAtLeastOnePerson()));
        }
        // Example: with a configured maximum of 500, a message of 501 characters is rejected with
        // a localized error before anything is sent.
        if (inviteMessage.length() > _settings.getInviteEmailMaxMessageLength()) {
            final I18nMessagesFactory factory = new I18nMessagesFactory();
            throw new I18nServiceException(factory.getMessage(factory.createProxy(BasicConstants.class).invitationMessageLengthExceeded()));
        }
        // Only the person ids are kept; collecting them into an ImmutableSet collapses duplicates.
        final ImmutableSet.Builder<PersonId> internalInvitees = ImmutableSet.builder();
        for (final Person invitee : selectedPersons) {
            final PersonId id = invitee.getId();
            internalInvitees.add(id);
        }

        // The workflow returns one outcome key per invitee, which the caller turns into counts and
        // messages.
        return _entityInvitationWorkflowService.invitePersons(authCtx, internalInvitees.build(), entityId,
                                                              inviteMessage, selectedEditorTypes);
    }

    /**
     * Builds the membership summary of one entity from a multimap keyed by entity id, so several
     * entities can share one batch load of members. Sets the closed and past flags, entity info,
     * dates, the count of records holding the member role, and the current user's roles when the
     * user has a record.
     */
    @Nonnull
    private EntityMembershipInfo getEntityMembershipInfo(final DBEntity entity,
                                                         final Multimap<EntityId, ? extends EntityMember> entityMember,
                                                         final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {
        final EntityMembershipInfo result = new EntityMembershipInfo();
        result.setClosed(_entityService.isEntityClosed(entity));
        result.setInThePast(_entityService.isEntityInThePast(entity));
        result.setEntityInfo(InvalidIdServiceException.check(_entityService.getInfoById(entity.getId(), authorizationContext)));
        result.setEndAt(entity.getEndAt());
        result.setStartAt(entity.getStartAt());
        // A Guava multimap returns an empty collection for an absent key, so an entity without
        // records gets a participant count of 0 and no member roles.
        final Collection<? extends EntityMember> members = entityMember.get(entity.getId());
        final Iterable<? extends EntityMember> filteredMembers = EntityMemberUtil.filterByRoles(members, EntityMemberRole.MEMBER);
        result.setCurrentParticipantCount(Iterables.size(filteredMembers));
        // The first record whose person id equals the current user is taken; if there is none, the
        // roles stay unset.
        final EntityMember member = Iterables.getFirst(
                Iterables.filter(members,
                                 Predicates.compose(Predicates.equalTo(authorizationContext.getUserId()), EntityMember.GET_PERSON_ID)),
                null
        );
        if (member != null) {
            result.setMemberRoles(member.getRoles());
        }
        return result;
    }

    @Override
    public EntityMembershipInfo getEntityMembershipInfo(final EntityId id) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        final DBEntity entity = _entityService.getByIdNotNull(id);
        // A one-key multimap is loaded so the shared private builder can be reused for a single
        // entity.
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityIds(ImmutableSet.of(id));
        return getEntityMembershipInfo(entity, members, authorizationContext);

    }

    @Override
    public void removeMembersFromEntity(final EntityId entityId, final ImmutableSet<PersonId> persons) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // No action is checked here; the workflow receives the current user's context.
        _entityMemberWorkflowService.removeMembersFromEntity(entityId, persons, authorizationContext);
    }

    @Override
    public void makeAdmin(final EntityId id, final PersonId personId) throws ServiceException {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The make-admin permission is checked before the workflow runs with default change
        // options built from the same context.
        authCtx.check(id, StaticEntityAction.ENTITY_MAKE_ADMIN);
        _entityAdministrationWorkflowService.grantMemberToAdmin(id, personId, MemberChangeOptions.buildDefaultWith(authCtx));
    }

    @Override
    public FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>> makeCoAdmins(final EntityId id,
                                                                                                                 final Set<PersonId> personIds) {
        final FailedAndSuccessfulActionsDetails.Builder<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>> result = FailedAndSuccessfulActionsDetails
                .getBuilder();
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Uses may instead of check, so a missing permission becomes an error entry with the
        // localized no-permission text instead of an exception.
        if (auth.may(id, StaticEntityAction.ENTITY_MAKE_COADMIN)) {
            // The details map the workflow's outcome keys to counts of persons.
            result.addDetails(id, _entityAdministrationWorkflowService.grantMembersToCoAdmin(id, personIds,
                                                                                             MemberChangeOptions.buildDefaultWith(auth)));
        } else {
            result.addErrorMessage(id, _i18nService.createProxy(BasicConstants.class, auth.getLocale()).noPermission());
        }
        return result.build();
    }

    @Override
    public void makeCoAdminWithMeAsAdminFallback(final EntityId entityId, final ImmutableSet<PersonId> newCoAdmins) {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The current user's context is passed to the workflow together with the new co-admins.
        _entityAdministrationWorkflowService.makeCoAdminWithMeAsAdminFallback(entityId, newCoAdmins, authCtx);
    }

    @Override
    public void acceptInvitation(final EntityId id) {
        _entityMemberWorkflowService.acceptInvitation(id, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public void acceptJoinRequest(final PersonId memberId, final EntityId entityId) {
        // The workflow takes the entity first and the person second, the reverse of this method's
        // parameters.
        _entityMemberWorkflowService.acceptJoinRequest(entityId, memberId, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public void declineJoinRequest(final PersonId memberId, final EntityId entityId) {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // A single entity is wrapped in a one-element set because the workflow declines for a set
        // of entities.
        _entityMemberWorkflowService.declineJoinRequest(ImmutableSet.of(entityId), memberId, authCtx);
    }

    @Override
    public ListAndCount<PersonTeaserModel> getAdminsByEntityId(final EntityId entityId, final int offset, final int limit) {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Read access to the entity's details is required before the active admins are paged.
        authCtx.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        return _entityAdministrationWorkflowService.getActiveAdminsByEntityId(entityId, offset, limit, authCtx);
    }

    @Override
    public MyMemberStatus getMyMemberStatus(final EntityId entityId) {
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        // Uses the batch status lookup with a single entry; checkNotNull throws a
        // NullPointerException if no status comes back for this entity.
        return Preconditions.checkNotNull(_entityService
                .getMyMemberStatus(_authorizationContextProvider.getAuthorizationContextForCurrentUser(), ImmutableMap.of(entityId, entity))
                .get(entityId));
    }

    @Override
    public void sendMessageToEntityMembers(final EntityId entityId,
                                           final ImmutableSet<EntityMemberRole> toMemberOfRoles,
                                           final String subject,
                                           final String message) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The newsletter permission is checked; the current user is the sender and the user's
        // locale is passed with the message.
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_SEND_NEWSLETTER);
        _entityNotificationService.sendMessageToEntityMembers(authorizationContext.getUserId(), entityId, toMemberOfRoles, subject, message,
                                                              authorizationContext.getLocale());
    }

    @Override
    public JoinChildEntityViewData getJoinChildEntityViewData(final EntityId entityId, final EntityType entityTypeOfMembership,
                                                              final int offset,
                                                              final int limit) throws ServiceException {
        // Limits above 10 are rejected before any loading; for example 10 passes and 11 throws
        // IllegalArgumentException.
        if (limit > 10) {
            throw new IllegalArgumentException("Limit bigger than 10 not allowed");
        }

        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        authorizationContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        // ImmutableSet.copyOf keeps the first occurrence of each child id in the alphabetical
        // order while removing repeats, and asList gives an indexable list for paging.
        final ImmutableList<EntityId> entityChildSortBy = ImmutableSet
                .copyOf(_entityChildrenService.getChildrenIds(entityId, ImmutableSet.of(entityTypeOfMembership), true, SortType.ALPHABETICAL))
                .asList();
        final ListAndCount<EntityId> listAndCount = CollectionUtil.nullSafeListAndCount(entityChildSortBy, offset, limit);
        // The parent comes first and is followed by the page's child ids, so members and entity
        // records of all of them are loaded in a single batch each.
        final ImmutableSet<EntityId> entityIds = ImmutableSet.<EntityId>builder().add(entityId).addAll(listAndCount).build();

        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityIds(entityIds);
        final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);

        final JoinChildEntityViewData result = new JoinChildEntityViewData();
        result.setChildType(entityTypeOfMembership);
        // The parent entity must exist; its summary uses the same batch-loaded members.
        result.setCurrentEntity(getEntityMembershipInfo(InvalidIdServiceException.check(entities.get(entityId)), members, authorizationContext));

        result.setLimit(limit);
        result.setOffset(offset);

        final ListAndCount<EntityMembershipInfo> entityMembershipInfos = new ListAndCount<>();

        // The total comes from the paged child id list, so a child skipped below is still counted.
        entityMembershipInfos.setMaxCount(listAndCount.getMaxCount());
        for (final EntityId id : listAndCount) {
            final DBEntity entity = entities.get(id);
            // A child id with no database record is logged and skipped, which can leave the page
            // shorter than the limit.
            if (entity != null) {
                entityMembershipInfos.add(getEntityMembershipInfo(entity, members, authorizationContext));
            } else {
                LOG.warn("Can't find entity {} in DB. Please check if the search index is up to date.", id);
            }
        }

        result.setEntityMembershipInfos(entityMembershipInfos);

        return result;
    }

    /**
     * Toggles the current user's membership. With no record the user joins; a member leaves
     * without e-mail notification; an invited or rejected record accepts the invitation; a pending
     * join request is withdrawn; an undecided record is left unchanged; any other state joins.
     * Ends by returning the freshly loaded membership info.
     */
    @Override
    public EntityMembershipInfo joinOrDisjoinEntityAndReturnEntityMembershipInfo(final EntityId id) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        final EntityMember member = _entityMemberService.getMemberByPersonIdAndEntityId(authorizationContext.getUserId(), id);

        if (member != null) {
            // The member test comes first, so a record that is both a member and in another state
            // is treated as leaving.
            if (EntityMemberUtil.isMember(member)) {
                //remove as member
                final MemberChangeOptions noMailOptions = MemberChangeOptions.builder().disableEmailNotification().setActor(authorizationContext).build();
                _entityMemberWorkflowService.leaveEntities(ImmutableSet.of(id), member.getPersonId(), noMailOptions, authorizationContext);
            } else if (EntityMemberUtil.hasInvitation(member) || EntityMemberUtil.hasRejected(member)) {
                acceptInvitation(id);
            } else if (EntityMemberUtil.hasSentJoinRequest(member)) {
                deleteJoinRequest(id);
            } else if (!EntityMemberUtil.isUndecided(member)) {
                joinEntity(id);
            }
        } else {
            joinEntity(id);
        }

        return getEntityMembershipInfo(id);
    }

    @Override
    public EntityAdminTransferModel getEntityAdminTransferModel(final PersonId personId) throws ServiceException {
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Administrative path: the permission to delete the person without a password is checked
        // on the target's profile, and no password is asked for.
        auth.check(personId.asProfileId(), StaticAction.ADMIN_PERSON_DELETE_WITHOUT_PASSWORD);
        return getEntityAdminTransferModel(personId, auth);
    }

    /**
     * Self-service path for the current user: the person-delete permission is checked on the
     * user's own profile item first, and only then is the password compared with the stored hash.
     */
    @Override
    public EntityAdminTransferModel getEntityAdminTransferModel(final String password) throws ServiceException {
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        final PersonId personId = auth.getUserId();
        final ProfileItem user = InvalidIdServiceException.check(_personService.getProfileItemByPersonId(personId));
        auth.check(user, StaticAction.PERSON_DELETE);
        if (_passwordEncoder.matches(password, user.getPerson().getPasswordHash())) {
            return getEntityAdminTransferModel(personId, auth);
        }
        // Reached only when the encoder reports no match.
        throw new WrongPasswordException();
    }

    /**
     * Lists the entities administered by the given person and a candidate to receive the admin
     * rights; the candidate is looked up from the context alone, not from personId.
     */
    @Nonnull
    private EntityAdminTransferModel getEntityAdminTransferModel(final PersonId personId, final AuthorizationCheckContextWithLocale authCtx) {
        final EntityAdminTransferModel result = new EntityAdminTransferModel();
        result.setAdminEntities(_entityAdministrationWorkflowService.getAdminEntities(personId, authCtx));
        result.setPersonForAdminRightsTransfer(_entityAdministrationWorkflowService.getPersonForAdminRightsTransfer(authCtx));
        return result;
    }

    @Override
    public EmailModel getEmailModelForFeedbackEmailToAdmins(final EntityId entityId) {
        // Delegates with the current user's context and the entity id.
        return _entityNotificationService.getEmailModelForFeedbackEmailToAdmins(_authorizationContextProvider.getAuthorizationContextForCurrentUser(),
                                                                                entityId);
    }

    @Override
    public EventMembershipChangeResult eventAttend(final EntityId entityId, final VisibleActionSet actionSet) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The attend permission is checked before the status change, and the returned actions and
        // status are read after it.
        authorizationContext.check(entityId, StaticEntityAction.EVENT_ATTEND);
        _entityEventWorkflowService.attendEvent(entityId, authorizationContext);
        return getAllowedActions(entityId, actionSet);
    }

    /**
     * Recomputes what the client shows after a membership change. A null action set yields an
     * empty action set; otherwise the batch action lookup is called with one entity. The user's
     * status is loaded again through getMyMemberStatus, which also reloads the entity.
     */
    @Nonnull
    private EventMembershipChangeResult getAllowedActions(final EntityId entityId, @Nullable final VisibleActionSet actionSet) {
        final ImmutableSet<Action> actions = actionSet != null
                ? _entityService.getAllowedEntityActions(ImmutableSet.of(entityId), actionSet,
                                                         _authorizationContextProvider.getAuthorizationContextForCurrentUser()).get(entityId)
                : ImmutableSet.of();
        final MyMemberStatus status = getMyMemberStatus(entityId);
        return new EventMembershipChangeResult(actions, status);
    }

    @Override
    public EventMembershipChangeResult eventMaybeAttend(final EntityId entityId, final VisibleActionSet actionSet) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Same sequence as attending, with the maybe-attend permission.
        authorizationContext.check(entityId, StaticEntityAction.EVENT_MAYBE_ATTEND);
        _entityEventWorkflowService.maybeAttendEvent(entityId, authorizationContext);
        return getAllowedActions(entityId, actionSet);
    }

    @Override
    public EventMembershipChangeResult eventDontAttend(final EntityId entityId, final VisibleActionSet actionSet) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Same sequence as attending, with the dont-attend permission.
        authorizationContext.check(entityId, StaticEntityAction.EVENT_DONT_ATTEND);
        _entityEventWorkflowService.dontAttendEvent(entityId, authorizationContext);
        return getAllowedActions(entityId, actionSet);
    }

    @Override
    public EventMembershipChangeResult eventLeave(final EntityId entityId, final VisibleActionSet actionSet) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The leave is handed to the event workflow with the current context; the returned actions
        // and status are read after it.
        _entityEventWorkflowService.leaveEvent(entityId, authorizationContext);
        return getAllowedActions(entityId, actionSet);
    }

    @Override
    public void eventMovePersonsToList(final EntityId entityId, final ImmutableSet<PersonId> persons, final EntityMemberRole statusToAssign) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The given role names the list the persons are moved to; the workflow receives the
        // current context.
        _entityEventWorkflowService.managerMovePersonsToList(entityId, persons, statusToAssign, authorizationContext);
    }

    @Override
    public void eventRemovePersonsFromEvent(final EntityId entityId, final Set<PersonId> personIds) throws ServiceException {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The workflow receives the person ids and the current context.
        _entityEventWorkflowService.managerRemoveMovePersonsFromEvent(entityId, personIds, authorizationContext);
    }

    @Override
    public EventMembershipChangeResult rejectInvitation(final EntityId entityId, final VisibleActionSet actionSet) {
        // The invitation is rejected first, so the actions and status returned are the ones after
        // the rejection.
        _entityInvitationWorkflowService.rejectInvitation(entityId, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
        return getAllowedActions(entityId, actionSet);
    }

    @Override
    public void moveToMemberList(final EntityId entityId, final Set<PersonId> personIds) {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Default change options built from the current context are passed together with the
        // context itself.
        _entityMemberWorkflowService.moveToMemberList(entityId, personIds, MemberChangeOptions.buildDefaultWith(authCtx), authCtx);
    }

    @Override
    public void migrateEntityWorkflowMemberRolesFor(final ImmutableSet<EntityType> entityTypes,
                                                    final MemberWorkflowMigrationOption migrationOption) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Only a user with system administration rights may migrate; the role carried by the
        // option is applied to every given entity type.
        authorizationContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);
        _entityMemberWorkflowMigrationService.migrateEntityTypes(entityTypes, migrationOption.getRole());
    }

    @Override
    public ImmutableSet<PersonId> getAllEntityMemberIds(final EntityId id) {
        final AuthorizationContext context = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        context.check(id, StaticEntityAction.ENTITY_READ_DETAILS);
        // Includes inherited members; filterValues keeps only active records, so a person with one
        // active and one inactive record is still returned.
        final Multimap<PersonId, EntityMemberWithPerson> filteredMembers = Multimaps
                .filterValues(_entityMemberService.getEntityAndInheritedMembersByEntityId(id), member -> member.isActiveMember());
        // The filtered multimap is a live view, so its person ids are copied into an immutable set
        // before returning.
        return ImmutableSet.copyOf(filteredMembers.keySet());
    }

}
