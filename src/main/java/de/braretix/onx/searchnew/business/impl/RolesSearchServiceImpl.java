/*
 * Resolves roles into the people who hold them, for use in search queries. The caller's static
 * roles come from the permission REST connector as plain strings. For item-dependent roles,
 * role-to-item pairs are regrouped per role, and each role's item ids are split into entity ids
 * and person ids; profile and startpage ids both reduce to the owning person. A visitor built for
 * each role then resolves the holders through the injected friends, entity member, administration,
 * version and entity services. Static helpers split the roles that an action-to-role multimap
 * grants into those that hold regardless of item and those resolved per item, and ALL or LOGGED_IN
 * cuts both short.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RolesSearchServiceImpl implements RolesSearchService {


  private static final Logger LOG = LoggerFactory.getLogger(RolesSearchServiceImpl.class);
  /**
   * If either of these roles is granted for an action, anyone qualifies, so getItemDependantRoles
   * returns an empty set.
   */
  private static final ImmutableSet<StaticPredefinedRole> ALL_LOGGED_IN =
      ImmutableSet.of(StaticPredefinedRole.ALL, StaticPredefinedRole.LOGGED_IN);
  /**
   * Answers whether a role's holders depend on the item: ALL and LOGGED_IN answer false, and any
   * role that reaches visitDefault answers true.
   */
  private static final Role.RoleVisitor<Boolean> ITEM_DEPENDANT_ROLE_VISITOR =
      new Role.DefaultRoleVisitor<Boolean>() {
        @Override
        public Boolean visitAll(StaticRole staticRole) {
          return Boolean.FALSE;
        }

        @Override
        public Boolean visitLoggedIn(StaticRole staticRole) {
          return Boolean.FALSE;
        }

        @Override
        public Boolean visitDefault(StaticRole staticRole) {
          return Boolean.TRUE;
        }
      };
  @Autowired
  private PersonService _personService;
  @Autowired
  private FriendsService _friendsService;
  @Autowired
  private EntityMemberService _entityMemberService;
  @Autowired
  private EntityAdministrationWorkflowService _entityAdministrationService;
  @Autowired
  private EntityVersionService _entityVersionService;
  @Autowired
  private EntityService _entityService;
  /**
   * Set once through constructor injection, unlike the field-injected services above.
   */
  private final PermissionRequestConnector _permissionRequestConnector;

  @Autowired
  public RolesSearchServiceImpl(final PermissionRequestConnector permissionRequestConnector) {
    _permissionRequestConnector = permissionRequestConnector;
  }

  @Override
  public ImmutableSet<String> getStaticUserRolesForSearchQuery(@Nullable final PersonId personId) {
    // A null personId means an anonymous caller, so the not-logged-in role is searched; otherwise
    // the search uses the profile role built from the person's raw id. The roles that come back
    // are turned into strings and collected into an immutable set, which drops duplicates.
    return _permissionRequestConnector
        .searchRoles(
            personId == null
                ? de.braretix.permission.client.model.Role.notLoggedIn()
                : de.braretix.permission.client.model.Role.profileRole(personId.getId()))
        .stream()
        .map(de.braretix.permission.client.model.Role::asString)
        .collect(ImmutableSet.toImmutableSet());
  }

  @Override
  public ImmutableSet<PersonId> getPersonIdsForItemDependantRoles(final ItemId item,
      final ImmutableSet<StaticRole> itemDependantRoles) {

    // Wraps the single item with every requested role and delegates to the bulk overload, then
    // reads back only this item's holders.
    final ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> result = getPersonIdsForItemDependantRoles(
        ImmutableSetMultimap.<ItemId, StaticRole>builder().putAll(item, itemDependantRoles).build());

    // The forMap default turns a role missing from the result into an empty multimap instead of an
    // exception. The persons listed under this item are then joined across all roles. Example:
    // admins {A} and members {A, B} of the same entity give {A, B}.
    return FluentIterable.from(itemDependantRoles).transform(Functions.forMap(result, ImmutableSetMultimap.<ItemId, PersonId> of()))
        .transformAndConcat(
            new NullPermeableFunction<ImmutableSetMultimap<ItemId, PersonId>, Iterable<PersonId>>() {
              @Override
              protected Iterable<PersonId> applySafe(final ImmutableSetMultimap<ItemId, PersonId> input) {
                return input.get(item);
              }
            }).toSet();
  }

  @Override
  public ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> getPersonIdsForItemDependantRoles(
      final ImmutableSetMultimap<? extends ItemId, ? extends Role> roles) {
    final ImmutableMap.Builder<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> result = ImmutableMap.builder();
    // Inverting turns item-to-role pairs into role-to-items, so each distinct role is visited
    // exactly once with all of its items. Because the keys are distinct, the ImmutableMap builder
    // never receives a duplicate key.
    for (final Map.Entry<? extends Role, ? extends Collection<? extends ItemId>> roleEntry : roles.inverse()
        .asMap().entrySet()) {
      final Role role = roleEntry.getKey();
      // Roles that are not StaticRole are skipped and get no entry in the returned map.
      if (role instanceof StaticRole) {
        final ImmutableSetMultimap.Builder<ItemId, PersonId> resultForRole = ImmutableSetMultimap.builder();
        final Collection<? extends ItemId> ids = roleEntry.getValue();
        final ImmutableSet<EntityId> entities = FluentIterable.from(ids).filter(EntityId.class).toSet();
        // Profile and startpage ids of the same person collapse to one PersonId. Example:
        // ProfileId(p1) and StartpageId(p1) give {p1}. The union is a view over the two sets.
        final Set<PersonId> persons = Sets.union(FluentIterable.from(ids).filter(ProfileId.class).transform(ProfileId.TO_PERSON_ID).toSet(),
            FluentIterable.from(ids).filter(StartpageId.class).transform(StartpageId.TO_PERSON_ID).toSet());
        // The visitor keys its result by item id. For person-based roles the keys are both the
        // profile id and the startpage id, so a lookup by either kind of id finds the holders.
        resultForRole.putAll(((StaticRole) role).accept(new AuthorizedPersonByItemDependentRoleVisitor(entities, persons)));
        result.put((StaticRole) role, resultForRole.build());
      }
    }
    return result.build();
  }

  /**
   * Holds the entity and person sets derived from one role's items, and returns the role's holders
   * keyed by item id. Roles that do not fit a kind of item log a warning for that kind, and the
   * warning leaves the result unchanged.
   */
  private class AuthorizedPersonByItemDependentRoleVisitor implements Role.RoleVisitor<Multimap<? extends ItemId, PersonId>> {

    private final Set<EntityId> _entities;
    private final Set<PersonId> _persons;

    public AuthorizedPersonByItemDependentRoleVisitor(@Nonnull final Set<EntityId> entities,
        @Nonnull final Set<PersonId> persons) {
      _entities = entities;
      _persons = persons;
    }

    /**
     * Warns only when entities were actually passed in, so a role used purely on person items
     * stays silent.
     */
    private void notForEntities(@Nonnull final StaticRole staticRole) {
      if (!_entities.isEmpty()) {
        LOG.warn("StaticRole \"{}\" should not be used for Entities {}!", staticRole, _entities);
      }
    }

    private void notForPerson(@Nonnull final StaticRole staticRole) {
      if (!_persons.isEmpty()) {
        LOG.warn("StaticRole \"{}\" should not be used for Person {}!", staticRole, _persons);
      }
    }

    /**
     * Unlike notForPerson, this marks person roles that are recognized but that this visitor
     * cannot resolve.
     */
    private void wrongPersonRoleUsed(@Nonnull final StaticRole staticRole) {
      if (!_persons.isEmpty()) {
        LOG.warn("StaticRole \"{}\" was used, but can't be handled for persons {}!", staticRole, _persons);
      }
    }

    @Override
    public final Multimap<GlobalId, PersonId> visitAll(final StaticRole staticRole) {
      return staticRole();
    }

    /**
     * Shared empty result for roles that have no per-item holders, such as ALL, LOGGED_IN and
     * unsubscriber.
     */
    @Nonnull
    private Multimap<GlobalId, PersonId> staticRole() {
      return ImmutableSetMultimap.of();
    }

    @Override
    public final Multimap<GlobalId, PersonId> visitLoggedIn(final StaticRole staticRole) {
      return staticRole();
    }

    @Override
    public final Multimap<GlobalId, PersonId> visitSurveyParticipant(final StaticRole staticRole) {
      notForEntities(staticRole);
      notForPerson(staticRole);
      return ImmutableSetMultimap.of();
    }

    @Override
    public final Multimap<GlobalId, PersonId> visitUnsubscriber(final StaticRole staticRole) {
      return staticRole();
    }

    @Override
    public Multimap<GlobalId, PersonId> visitPersonFriend(final StaticRole staticRole) {
      notForEntities(staticRole);
      // The friends service maps each person to that person's friends, and transformPersonMultimap
      // re-keys the map by item ids. Entity items are warned about and ignored.
      return transformPersonMultimap(_friendsService.getFriendIdsOfPersons(_persons));
    }

    /**
     * Each person key is written twice, under its profile id and its startpage id, with the same
     * values. Example: p1 -> {f1, f2} becomes ProfileId(p1) -> {f1, f2} and StartpageId(p1) ->
     * {f1, f2}.
     */
    @Nonnull
    private ImmutableSetMultimap<GlobalId, PersonId> transformPersonMultimap(@Nonnull final ImmutableSetMultimap<PersonId, PersonId> map) {
      final ImmutableSetMultimap.Builder<GlobalId, PersonId> result = ImmutableSetMultimap.builder();

      for (final Map.Entry<PersonId, Collection<PersonId>> entry : map.asMap().entrySet()) {
        final Collection<PersonId> value = entry.getValue();
        final PersonId key = entry.getKey();
        result.putAll(key.asProfileId(), value);
        result.putAll(key.asStartpageId(), value);
      }

      return result.build();
    }

    @Override
    public Multimap<GlobalId, PersonId> visitPersonMemberOfSameEntity(final StaticRole staticRole) {
      notForEntities(staticRole);
      return transformPersonMultimap(_entityMemberService.getMembersOfSameEntityOfPersons(_persons));
    }

    @Override
    public Multimap<GlobalId, PersonId> visitAdmin(final StaticRole staticRole) {
      // Admin joins entity admins, keyed by entity, with profile owners, keyed by profile and
      // startpage ids. No warnings are logged, since both kinds of item are valid for this role.
      return ImmutableSetMultimap.<GlobalId, PersonId>builder()
          .putAll(entityAdminPersons())
          .putAll(profileOwnerPersons())
          .build();
    }

    @Nonnull
    private Multimap<EntityId, PersonId> getPersonByEntityMemberStatus(final @Nonnull StaticRole role) {
      // Looks up the member roles that map to this static role and turns them into a predicate on
      // EntityMember.
      return visitEntityMemberRolesByFilter(EntityMemberUtil.composeRoleFilterPredicate(Roles.STATIC_ROLE_MAPPING.get(role)));
    }

    @Nonnull
    private Multimap<EntityId, PersonId> visitEntityMemberRolesByFilter(final @Nonnull Predicate<EntityMember> filter) {
      // Filters the members of the requested entities and maps each one to its PersonId. The
      // filterValues and transformValues results are lazy views, so the predicate and mapping run
      // again on each read.
      return Multimaps.transformValues(Multimaps.filterValues(_entityMemberService.getEntityMembersByEntityIds(_entities), filter),
          EntityMember.GET_PERSON_ID);
    }

    @Nonnull
    private Multimap<EntityId, PersonId> visitStaticEntityMemberRole(final @Nonnull StaticRole role) {
      // Persons only trigger a warning; only the entity set is examined.
      notForPerson(role);
      return getPersonByEntityMemberStatus(role);
    }

    @Override
    public Multimap<EntityId, PersonId> visitEntityMember(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> visitEntityMemberOfParent(final StaticRole staticRole) {
      notForPerson(staticRole);
      // Members inherited from parent entities come from the member service, with INHERIT_MEMBERS
      // choosing which inherited role to use.
      return _entityMemberService.getInheritedMembers(InheritsRole.INHERIT_MEMBERS, _entities);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> visitEntityAdminOfParent(final StaticRole staticRole) {
      notForPerson(staticRole);
      return _entityMemberService.getInheritedMembers(InheritsRole.INHERIT_ADMINS, _entities);
    }

    @Override
    public Multimap<EntityId, PersonId> visitEntityHasRejected(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitEntityHasSentJoinRequest(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitEntityUndecided(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitEntityHasInvitation(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitHasNoEventStatus(final StaticRole staticRole) {
      notForPerson(staticRole);
      // Negates the combined event-status predicate, so this keeps the entity members who hold
      // none of the event statuses.
      return visitEntityMemberRolesByFilter(Predicates.not(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.ALL_EVENT_STATUS)));
    }

    @Override
    public Multimap<EntityId, PersonId> visitIsAttendingTheEvent(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitIsNotAttendingTheEvent(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitIsMaybeAttendingTheEvent(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitIsOnWaitinglistForEvent(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitIsInvitedToEvent(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<EntityId, PersonId> visitHasRejectedTheEventInvitation(final StaticRole staticRole) {
      return visitStaticEntityMemberRole(staticRole);
    }

    @Override
    public Multimap<GlobalId, PersonId> visitPersonHasInvited(final StaticRole staticRole) {
      notForEntities(staticRole);
      wrongPersonRoleUsed(staticRole);
      return ImmutableSetMultimap.of();
    }

    @Override
    public Multimap<GlobalId, PersonId> visitPersonHasInvitation(final StaticRole staticRole) {
      notForEntities(staticRole);
      wrongPersonRoleUsed(staticRole);
      return ImmutableSetMultimap.of();
    }

    @Override
    public Multimap<EntityId, PersonId> visitCoAdmin(final StaticRole staticRole) {
      // The incoming role is replaced with ENTITY_CO_ADMIN, so any warning names that role rather
      // than the one visited.
      return visitEntityCoAdmin(StaticPredefinedRole.ENTITY_CO_ADMIN);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> visitEntityVersionReviewer(final StaticRole staticRole) {
      notForPerson(staticRole);
      // Reviewers are resolved per entity by the version service, and person items are only warned
      // about.
      return _entityVersionService.getEntityVersionReviewer(_entities);
    }

    @Nonnull
    private Multimap<? extends GlobalId, PersonId> profileOwnerPersons() {
      final ImmutableSetMultimap.Builder<GlobalId, PersonId> result = ImmutableSetMultimap.builder();
      // Every person owns their own profile and startpage. Example: p1 yields ProfileId(p1) -> p1
      // and StartpageId(p1) -> p1.
      for (final PersonId personId : _persons) {
        result.put(personId.asProfileId(), personId);
        result.put(personId.asStartpageId(), personId);
      }

      return result.build();
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitProfileOwner(final StaticRole staticRole) {
      notForEntities(staticRole);
      return profileOwnerPersons();
    }

    @Nonnull
    private Multimap<? extends GlobalId, PersonId> entityAdminPersons() {
      // Reuses the member-status lookup with ENTITY_ADMIN, and is shared by visitAdmin and
      // visitEntityAdmin.
      return getPersonByEntityMemberStatus(StaticPredefinedRole.ENTITY_ADMIN);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitEntityAdmin(final StaticRole staticRole) {
      notForPerson(staticRole);
      return entityAdminPersons();
    }

    @Override
    public Multimap<EntityId, PersonId> visitEntityCoAdmin(final StaticRole staticRole) {
      notForPerson(staticRole);
      // Direct admins and co-admins come from the administration workflow service for the
      // requested entities.
      return _entityAdministrationService.getDirectAdminsAndCoAdmins(_entities);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitWorkstreamMessageAuthor(final StaticRole staticRole) {
      return ImmutableSetMultimap.of();
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitWikiVersionAuthor(final StaticRole staticRole) {
      return notForPersonOrEntity(staticRole);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitWikiBackupAuthor(final StaticRole staticRole) {
      return notForPersonOrEntity(staticRole);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitSurveyOwner(final StaticRole staticRole) {
      return notForPersonOrEntity(staticRole);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitCommentAuthor(final StaticRole staticRole) {
      return notForPersonOrEntity(staticRole);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitAlbumImageOwner(final StaticRole staticRole) {
      return notForPersonOrEntity(staticRole);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitAlbumOwner(StaticRole staticRole) {
      return notForPersonOrEntity(staticRole);
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitEntityAssignee(final StaticRole staticRole) {
      notForPerson(staticRole);
      // Loads the entities by id and maps each one to its assignee, dropping entries whose
      // assignee is null. Because the result wraps a Map, each entity has at most one person. Both
      // map operations are lazy views over the loaded entities.
      return Multimaps.forMap(
          Maps.filterValues(
              Maps.transformValues(_entityService.getByIds(_entities), new NullPermeableFunction<DBEntity, PersonId>() {
                @Override
                public PersonId applySafe(final DBEntity input) {
                  return input.getAssignee();
                }
              }), Predicates.<PersonId>notNull()));
    }

    @Nonnull
    private Multimap<? extends GlobalId, PersonId> notForPersonOrEntity(@Nonnull final StaticRole staticRole) {
      notForPerson(staticRole);
      notForEntities(staticRole);
      return ImmutableSetMultimap.of();
    }

    @Override
    public Multimap<? extends GlobalId, PersonId> visitPermissionRole(@Nonnull final StaticPermissionRole role) {
      // Permission roles are not resolved here either, so they get the same empty result and
      // warnings as the author and owner roles above.
      return notForPersonOrEntity(role);
    }
  }

  @Nonnull
  public static ImmutableSet<Role> getStaticRoles(@Nullable final Multimap<Action, ? extends Role> source,
      final Iterable<? extends Action> actions) {
    final ImmutableSet<Role> authoritiesByActions = getAuthoritiesByActions(source, actions);
    if (authoritiesByActions.contains(StaticPredefinedRole.ALL)) {
      return ImmutableSet.<Role> of(StaticPredefinedRole.ALL);
    }

    if (authoritiesByActions.contains(StaticPredefinedRole.LOGGED_IN)) {
      return ImmutableSet.<Role> of(StaticPredefinedRole.LOGGED_IN);
    }

    ImmutableSet.Builder<Role> resultBuilder = ImmutableSet.builder();
    for (Role auth : authoritiesByActions) {
      if (!(auth instanceof StaticRole)) {
        resultBuilder.add(auth);
        continue;
      }
      // Item-dependent static roles are left out here because getItemDependantRoles returns them
      // for resolution per item.
      if (!((StaticRole) auth).accept(ITEM_DEPENDANT_ROLE_VISITOR)) {
        resultBuilder.add(auth);
      }
    }
    return resultBuilder.build();
  }

  @Nonnull
  public static ImmutableSet<StaticRole> getItemDependantRoles(@Nullable final Multimap<Action, ? extends Role> source,
      final Iterable<? extends Action> actions) {

    ImmutableSet.Builder<StaticRole> resultBuilder = ImmutableSet.builder();
    for (Authority auth : getAuthoritiesByActions(source, actions)) {

      // Returns an empty set as soon as ALL or LOGGED_IN is met, even if item-dependent roles were
      // already collected, since anyone qualifies.
      if (ALL_LOGGED_IN.contains(auth)) {
        return ImmutableSet.of();
      }
      if (auth instanceof StaticRole && ((StaticRole) auth).accept(ITEM_DEPENDANT_ROLE_VISITOR)) {
        resultBuilder.add((StaticRole) auth);
      }
    }

    return resultBuilder.build();
  }

  @Nonnull
  private static ImmutableSet<Role> getAuthoritiesByActions(@Nullable final Multimap<Action, ? extends Role> source,
      final Iterable<? extends Action> actions) {
    if (source == null) {
      return ImmutableSet.<Role> of();
    }
    final ImmutableSet.Builder<Role> auths = ImmutableSet.builder();
    for (final Action action : actions) {
      // Multimap.get returns an empty collection for an action with no roles, so unknown actions
      // add nothing.
      auths.addAll(source.get(action));
    }

    return auths.build();
  }
}
