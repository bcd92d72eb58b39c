package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityVersionDeletedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeBean;
import de.braretix.onx.container.shared.model.EntityBadgeSetters;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoBean;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.util.shared.NullPermeableFunction;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {

  @Autowired
  private Settings _settings;

  @Autowired
  private EntityMemberService _entityMemberService;

  @Autowired
  private EntityConfigService _entityConfig;

  @Autowired
  private LikeService _likeService;

  @Autowired
  private UpdateEventHandler _updateHandler;

  @Autowired
  private EntityReadWriteDataService _entityDataService;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private ConfigService _configService;

  /**
   * The set is rebuilt on every call, because the entity types come from the current config.
   */
  @Nonnull
  private ImmutableSet<Action> getClientCheckEntityActions() {

    return ImmutableSet.<Action> builder().add(StaticEntityAction.ENTITY_READ_DETAILS,
            StaticEntityAction.ENTITY_MODIFY, StaticEntityAction.ENTITY_MODIFY_TITLE,
            StaticEntityAction.ENTITY_DELETE, StaticEntityAction.ENTITY_SEND_NEWSLETTER,
            StaticEntityAction.ENTITY_SEND_FEEDBACK, StaticAction.COMMENT_CREATE,
            StaticEntityAction.ENTITY_ENABLE_COMPONENTS,
            StaticEntityAction.ENTITY_MOVE_COMPONENTS, StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT,
            StaticEntityAction.ENTITY_VERSION_REVIEW, StaticEntityAction.ENTITY_SELECT_HTML_CONTENT,
            StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS).addAll(getCommonEntityAndActions()).addAll(
            Actions.createEntityTypeBasedAction(DynamicActionCreator.ENTITY_SELECT_PARENT,
                    _entityConfig.getOrderedEntityTypes())).addAll(
            Actions.createEntityTypeBasedAction(DynamicActionCreator.ENTITY_MODIFY_PARENT,
                    _entityConfig.getOrderedEntityTypes())).addAll(
            Actions.createTabNameBasedAction(DynamicActionCreator.ENTITY_MODIFY_TAB)).build();
  }

  @Nonnull
  private ImmutableSet<Action> getEntityBadgeActions() {
    return ImmutableSet.<Action> builder().add(StaticEntityAction.ENTITY_MAKE_ADMIN,
            StaticEntityAction.ENTITY_MAKE_COADMIN).addAll(getCommonEntityAndActions()).build();
  }


  @Override
  public ImmutableMap<EntityId, EntityInfo> createInfos(final Iterable<DBEntity> entities,
          final AuthorizationCheckContextWithLocale authorizationContext) {
    // Return early for empty input so that no authorization call is made.
    if (CollectionUtil.isEmpty(entities)) {
      return ImmutableMap.of();
    }
    // Only ENTITY_READ_DETAILS is checked, in one batch call for all entities rather than once per
    // entity.
    final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> may = authorizationContext.mayByIds(
            Iterables.transform(entities, Identifiables.toId()), ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));
    final ImmutableMap.Builder<EntityId, EntityInfo> result = ImmutableMap.builder();
    // Duplicate entity ids would make ImmutableMap.Builder throw when build() is called, so
    // callers must pass unique entities.
    for (final DBEntity entity : entities) {
      final EntityId entityId = entity.getId();
      final EntityInfo entityInfo;
      // A missing key in the multimap returns an empty set, so an entity with no rights gets a
      // placeholder and never an exception.
      if (may.get(Optional.of(entityId)).contains(StaticEntityAction.ENTITY_READ_DETAILS)) {
        final EntityInfoBean eib = new EntityInfoBean();
        copyDBToInfo(entity, eib);
        entityInfo = eib;
      }
      else {
        entityInfo = createPlaceholder(entity, authorizationContext);
      }
      result.put(entityId, entityInfo);
    }
    return result.build();
  }

  public ImmutableMap<EntityId, EntityBadge> createBadges(final Iterable<DBEntity> entities,
          final Map<EntityId, EntityInfo> parentsAsTeaser,
          final AuthorizationCheckContextWithUserId authorizationContext) {
    // build versions first
    final ImmutableSet<DBEntity> versionedEntities = FluentIterable.from(entities)
        .filter(new Predicate<DBEntity>() {
          @Override
          public boolean apply(final DBEntity input) {
            return input != null && _entityConfig.releaseProcessMandatory(input.getType());
          }
        }).toSet();
    // uniqueIndex throws on a duplicate id, so the input entities must be distinct.
    final ImmutableMap<EntityId, DBEntity> versionedEntitiesMap = Maps.uniqueIndex(versionedEntities,
            DBEntity.TO_ENTITY_ID);
    // Entities without a current or public version have no key here; get() then returns null,
    // which initialiseBadge accepts.
    final ImmutableMap<EntityId, EntityVersionClientModel> versions = ImmutableMap.copyOf(Maps.transformValues(
            _entityVersionService.getCurrentEntityVersions(versionedEntitiesMap.keySet(), authorizationContext),
            new Function<EntityVersion, EntityVersionClientModel>() {
              @Override
              public EntityVersionClientModel apply(final EntityVersion input) {
                return new EntityVersionClientModel(input);
              }
            }));

    final ImmutableMap<EntityId, EntityVersionClientModel> publicVersions = ImmutableMap.copyOf(Maps.transformValues(
            _entityVersionService.getPublicVersions(versionedEntitiesMap.keySet(), authorizationContext),
            new Function<EntityVersion, EntityVersionClientModel>() {
              @Override
              public EntityVersionClientModel apply(final EntityVersion input) {
                return new EntityVersionClientModel(input);
              }
            }));

    final ImmutableMap.Builder<EntityId, EntityBadge> result = ImmutableMap.builder();

    final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> allowedActions;
    // This checks through EntityItem, unlike createInfos, which checks by id only.
    allowedActions = authorizationContext.may(Iterables.transform(entities, EntityItem.FROM_DBENTITY),
            ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));

    for (final DBEntity entity : entities) {
      final EntityId entityId = entity.getId();
      final EntityBadge badge;
      if (allowedActions.get(Optional.of(entityId)).contains(StaticEntityAction.ENTITY_READ_DETAILS)) {
        final EntityBadgeBean ebb = new EntityBadgeBean();
        initialiseBadge(entity, ebb, parentsAsTeaser, versions.get(entityId), publicVersions.get(entityId),
                authorizationContext);
        badge = ebb;
      }
      else {
        badge = createPlaceholder(entity, authorizationContext);
      }
      result.put(entity.getId(), badge);
    }
    return result.build();
  }


  private void initialiseBadge(@Nonnull final DBEntity dbBean, @Nonnull final EntityBadgeSetters badge,
          @Nullable final Map<EntityId, EntityInfo> parentsAsTeaser,
          @Nullable final EntityVersionClientModel currentVersion,
          @Nullable final EntityVersionClientModel lastPublicVersion,
          @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {
    copyDBToBadge(dbBean, badge, currentVersion, lastPublicVersion, true, authorizationContext);
    // The null guard is on getLinkedEntities, but the ids come from getLinkedEntityIds. A linked
    // id missing from parentsAsTeaser maps to null through forMap's default, and toList() then
    // rejects that null.
    if (dbBean.getLinkedEntities() != null && parentsAsTeaser != null) {
      badge.setLinkedEntities(FluentIterable.from(dbBean.getLinkedEntityIds()).transform(
              Functions.forMap(parentsAsTeaser, null)).toList());
    }
  }

  @Override
  public ImmutableMap<EntityId, MyMemberStatus> getMyMemberStatus(
          final AuthorizationContextWithUserId authContext, final Map<EntityId, DBEntity> entities) {
    final PersonId userId = authContext.getUserId();
    final Map<EntityId, EntityMemberWithEntityType> memberships;
    memberships = _entityMemberService.getMemberByPersonIdAndEntityIds(userId, entities.keySet());
    // NullPermeableFunction passes null values through without calling applySafe.
    // ImmutableMap.copyOf still rejects null values, so entities must not contain any.
    return ImmutableMap.copyOf(Maps.transformValues(entities,
            new NullPermeableFunction<DBEntity, MyMemberStatus>() {
              @Override
              protected MyMemberStatus applySafe(final DBEntity input) {
                final EntityMemberWithEntityType member = memberships.get(input.getId());
                // A user who is not a member gets an empty role set, not null.
                return new MyMemberStatus(member != null ? member.getRoles() : ImmutableSet.<Role> of(),
                        isEntityClosed(input));
              }
            }));
  }

  @Override
  public ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthoritiesFromDB(
          final Set<EntityId> entityIds) {
    return _entityDataService.getPrivacySelectedAuthorities(entityIds);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void handleEntityVersionEvent(@Nonnull final EntityVersionUpdateEvent updateEvent) {
    final EntityId entityId = updateEvent.getVersion().getEntityId();
    _updateHandler.onChange(new EntityUpdateEvent(entityId));
  }

  @Subscribe
  @AllowConcurrentEvents
  public void handleEntityVersionEvent(@Nonnull final EntityVersionReleaseEvent releaseEvent) {
    updateEntityModifyDate(releaseEvent.getVersion().getEntityId(), false);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void handleEntityVersionDeleteEvent(@Nonnull final EntityVersionDeletedEvent deleteEvent) {
    final EntityId entityId = deleteEvent.getEntityId();
    _updateHandler.onChange(new EntityUpdateEvent(entityId));
  }

  @Override
  public ImmutableList<EntityInfo> getParentsEntityInfosSortedByName(final EntityId id,
          final boolean includeStartPointInResult, final boolean noDuplicates, final EntityService.SearchDepth searchDepth,
          final AuthorizationCheckContextWithLocale authorizationContext) {
    final Iterator<ObjectWithDepth<DBEntity>> parents = getAllParents(id, includeStartPointInResult, noDuplicates,
            searchDepth);
    // Parents with no object at their depth are dropped before the infos are built.
    final ImmutableList<DBEntity> entities = ImmutableList.copyOf(Iterators.filter(
            Iterators.transform(parents, ObjectWithDepth.<DBEntity> getObjectFunction()), Predicates.notNull()));
    final ImmutableMap<EntityId, EntityInfo> entityInfos = createInfos(entities, authorizationContext);
    // The order comes only from the name comparator, so any depth order from getAllParents is
    // lost. Duplicate ids collapse in createInfos, or make it throw.
    return Ordering.from(EntityInfo.NAME_COMPARATOR).immutableSortedCopy(entityInfos.values());
  }

  @Nonnull
  private ImmutableSet<Action> getActionsFor(@Nonnull final VisibleActionSet actionEnv) {
    // Any view without its own action set grants no static actions, though subscribe and archive
    // may still be added later.
    switch (actionEnv) {
      case OPTIONS_MODULE:
        return getClientCheckEntityActions();
      case SEARCH_BADGES:
        return getEntityBadgeActions();
      default:
        return ImmutableSet.of();
    }
  }

  @Override
  public ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(final Set<EntityId> entities,
          final VisibleActionSet actionEnv,
          final Map<? extends ItemId, SubscriptionStatus> subscriptions, final AuthorizationCheckContextWithUserId auth) {
    final ImmutableSetMultimap.Builder<EntityId, Action> result = ImmutableSetMultimap.builder();
    // The id keys come back wrapped in Optional, so lookups use Optional.of(id); an id with no
    // allowed action yields an empty set, and the id is then left out of the result unless one of
    // the checks below adds something.
    final ImmutableSetMultimap<Optional<EntityId>, Action> may = auth.mayByIds(entities,
            getActionsFor(actionEnv));
    // The archive right is checked once for the whole set and not through mayByIds, so
    // ENTITY_ARCHIVE is added on its own, next to whatever the action set for this view grants.
    final ImmutableSet<EntityId> mayArchive = _entityVersionService.mayArchiveEntities(entities, auth);
    // Every id must have an entry in subscriptions, because the status is dereferenced without a
    // null check, so an id with no status fails here.
    for (EntityId id : entities) {
      result.putAll(id, may.get(Optional.of(id)));
      final SubscriptionStatus subscriptionStatus = subscriptions.get(id);
      if (subscriptionStatus.maySubscribe()) {
        result.put(id, StaticItemAction.LIKE_SUBSCRIBE);
      }
      if (subscriptionStatus.mayUnsubscribe()) {
        result.put(id, StaticItemAction.UNLIKE_UNSUBSCRIBE);
      }
      if (mayArchive.contains(id)) {
        result.put(id, StaticEntityAction.ENTITY_ARCHIVE);
      }
    }
    return result.build();
  }

  @Override
  public ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(final Set<EntityId> entities,
          final VisibleActionSet actionEnv,
          final AuthorizationCheckContextWithUserId auth) {
    final ImmutableMap<ItemId, SubscriptionStatus> subscriptions = _likeService.getExplicitSubscriptionStatus(
            entities, auth);
    return getAllowedEntityActions(entities, actionEnv, subscriptions, auth);
  }

  @Override
  public MenuCreateEntityInfo getPageMenuCreateEntityInfo(final AuthorizationCheckContext authorizationContext) {
    return getMenuCreateEntityInfo(authorizationContext);
  }

  @Nonnull
  private MenuCreateEntityInfo getMenuCreateEntityInfo(
          @Nonnull final AuthorizationCheckContext authorizationContext) {
    // Step one: keep the activated types that the user may create on the start page. uniqueIndex
    // assumes every type maps to its own action.
    final ImmutableMap<DynamicAction, EntityType> startpageCreateActions = Maps.uniqueIndex(
            _entityConfig.getOrderedActivatedEntityTypes(), Actions::startpageCreateEntity);
    final ImmutableSet<Action> createOnStartpageAllowedActions = authorizationContext.may(startpageCreateActions.keySet());
    final Collection<EntityType> allowedEntityTypesOnStartPage = Maps.filterKeys(startpageCreateActions,
            Predicates.<DynamicAction> in(createOnStartpageAllowedActions)).values();

    // If the start page allows no type, the default entity id is left out as well.
    if (allowedEntityTypesOnStartPage.isEmpty()) {
      // no types allowed
      return new MenuCreateEntityInfo(ImmutableSet.of(), null);
    }

    // Step two: of those types, keep only the ones the plain create action also allows; a type
    // must pass both checks.
    final ImmutableMap<DynamicAction, EntityType> createActions = Maps.uniqueIndex(allowedEntityTypesOnStartPage,
            Actions::entityCreate);
    final ImmutableSet<Action> createAllowedAction = authorizationContext.may(createActions.keySet());
    final ImmutableSet<EntityType> allowedEntityTypes = ImmutableSet.<EntityType> copyOf(Maps.filterKeys(createActions,
            Predicates.<DynamicAction> in(createAllowedAction)).values());
    return new MenuCreateEntityInfo(allowedEntityTypes, _settings.getDefaultEntityId());
  }

  @Override
  public EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(final EntityId entityId,
          final AuthorizationCheckContext authorizationContext) {
    final DBEntity entity = getByIdNotNull(entityId);
    final EntityItem item = new EntityItem(entity);
    // Reading the privacy tab needs read-details rights on the entity.
    authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);

    final ImmutableSet<String> workstreamPublicRoles = FluentIterable.from(_configService.getWorkstreamPublicRoles()).transform(
            Role.TO_NAME).toSet();
    final ImmutableSetMultimap<DBPrivacyType, String> privacySettings = getPrivacySelectedAuthorityNames(
            item,
            ImmutableSet.of(DBPrivacyType.VISIBILITY, DBPrivacyType.JOINING, DBPrivacyType.JOIN_REQUEST,
                    DBPrivacyType.INVITING));

    // This is true as soon as any workstream-public role is among the roles selected for
    // visibility.
    final boolean workstreamPublicVisible = !Collections.disjoint(workstreamPublicRoles,
            privacySettings.get(DBPrivacyType.VISIBILITY));
    final ImmutableListMultimap<DBPrivacyType, AuthorityModel> allAvailableRuleAuthNames = _entityConfig.getAllAvailableRuleAuthNames(
            entity.getType());

    // The last flag is only whether any workstream-public roles are configured at all.
    return new EntityInfoTabPrivacySettings(getVisibleRoles(allAvailableRuleAuthNames, privacySettings,
            DBPrivacyType.VISIBILITY), getVisibleRoles(allAvailableRuleAuthNames, privacySettings,
            DBPrivacyType.JOINING), getVisibleRoles(allAvailableRuleAuthNames, privacySettings,
            DBPrivacyType.JOIN_REQUEST), getVisibleRoles(allAvailableRuleAuthNames, privacySettings,
            DBPrivacyType.INVITING), workstreamPublicVisible, !workstreamPublicRoles.isEmpty());
  }

  private
          @Nonnull
          ImmutableSet<String> getVisibleRoles(
                  @Nonnull final Multimap<DBPrivacyType, AuthorityModel> allAvailableRuleAuthNames,
                  @Nonnull final SetMultimap<DBPrivacyType, String> privacySettings,
                  @Nonnull final DBPrivacyType type) {
    return getVisibleRoles(privacySettings.get(type), allAvailableRuleAuthNames.get(type));
  }

  /**
   * This keeps the available authorities whose name is in the selection and which are visible, and
   * returns their names. For example, with available {A visible, B hidden, C visible} and
   * selection {A, B}, the result is {A}.
   */
  @Nonnull
  private ImmutableSet<String> getVisibleRoles(@Nonnull final Set<String> privacySetting,
          @Nonnull final Iterable<? extends AuthorityModel> availableRuleAuthNames) {
    return FluentIterable.from(availableRuleAuthNames).filter(
            Predicates.compose(Predicates.in(privacySetting), AuthorityModel.TO_NAME)).filter(
            AuthorityModel.IS_VISIBLE).transform(AuthorityModel.TO_NAME).<String> toSet();
  }
}
