package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service(value = "entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {
  private static final Logger LOG = LoggerFactory
                                            .getLogger(EntityServiceImpl.class);

  @Autowired
  private StorageServerHelper _storageServerHelper;

  @Autowired
  private EntityMemberService _entityMemberService;

  @Autowired
  private EntityMemberCacheService _entityMemberCacheService;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Autowired
  private ConfigFileService _configFileService;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  private EntityConfigService _entityConfig;

  @Autowired
  private UpdateEventHandler _updateHandler;

  @Autowired
  private EntityReadWriteDataService _entityDataService;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private DeletionService _deletionService;

  @Autowired
  private Clock _clock;

  /**
   * Deletes the given entities together with their images, caches and member caches.
   *
   * @param entities
   *          the entities to delete.
   * @param deleteBy
   *          the user triggering the deletion.
   * @param eventCollector
   *          the collector for eventual events.
   */
  private void deleteEntities(@Nonnull final Collection<DBEntity> entities,
                              @Nonnull final PersonId deleteBy,
                              final @Nonnull ServerEventCollector eventCollector) {

    // The database delete runs in its own transaction per entity. Storage files, caches and events
    // are handled after it returns, outside that transaction.
    entities.forEach(entity -> {
      final EntityId id = entity.getId();

      _deletionService.deleteInTransactionWithDeleteAction(id, deleteBy,
              new TransactionCallbackWithDeleteAction<Object>() {

                @Override
                public Object doInTransactionWithDeleteAction(
                        @SuppressWarnings("unused") final TransactionStatus status,
                        @SuppressWarnings("unused") final DeleteAction deleteAction) {

                  _entityDataService.deleteEntity(id);

                  return this;
                }
              });

      // delete logo and icon files from storage server
      final String logo = entity.getLogo();
      if (!StringUtils.isBlank(logo)) {
        _storageServerHelper.deleteFileOnStorageServer(
                ImageType.ENTITY_IMAGE.getPath(), logo);
      }
      final String icon = entity.getIcon();
      if (!StringUtils.isBlank(icon)) {
        _storageServerHelper.deleteFileOnStorageServer(
                ImageType.ENTITY_IMAGE.getPath(), icon);
      }

      // remove from the entity cache
      _entityDataService.deleteEntityCache(ImmutableSet.of(id));

      // Invalidate the cache
      _entityMemberCacheService.invalidateCache(_entityMemberService
                                                        .getEntityMembersByEntityId(id).stream()
                                                        .map(EntityMember.GET_PERSON_ID)
                                                        .collect(Collectors.toSet()), ImmutableSet.of(id));

      // signal both backend and frontend for deletion
      eventCollector.add(new ItemDeletedEvent(id));
      _updateHandler.onChange(new EntityUpdateEvent(id));
    });
  }

  @Override
  public void deleteEntitiesWithDeactivatedTypes() {
    // Deactivated types are the configured types minus the activated ones, taken as a live set
    // difference.
    final Set<EntityType> deactivatedTypes = Sets.difference(_entityConfig
                                                                     .getOrderedEntityTypes(), _entityConfig.getOrderedActivatedEntityTypes());

    // The person id -1 marks this as a system-triggered deletion rather than one done by a user.
    final PersonId deleteBy = new PersonId(-1L);
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

    // Ids are deleted in chunks of 1000 so that each getByIds lookup stays bounded. Events from
    // all chunks are collected and fired once at the end.
    deactivatedTypes.forEach(deactivatedType -> Lists.partition(getEntityIdsByType(deactivatedType)
                                                                       .asList(), 1000)
            .forEach(partition -> deleteEntities(getByIds(ImmutableSet
                                                                  .copyOf(partition)).values(), deleteBy, eventCollector)));

    eventCollector.fireEvents(_eventBus);
  }

  @Nonnull
  private ImmutableSet<String> joinWithForcedAuthorityNamesForRight(
          @Nonnull Collection<String> selectedNames,
          @Nonnull final EntityType type,
          @Nonnull final Right right) {
    // add the forced authorities to the selected ones
    final ConfOptionsFor
            privacyOptionsForRight =
            _entityConfig.getEntityPrivacyOptions(type, right);
    // Forced options are always added, even when the caller did not select them. A warning is
    // logged naming the ones that were missing.
    ImmutableSet<String> forcedAuthorities = privacyOptionsForRight
                                                     .getOptionNamesFiltered(ConfOption.IS_FORCED);

    ImmutableSet<String> result =
            ImmutableSet.<String>builder()
                    .addAll(selectedNames)
                    .addAll(forcedAuthorities)
                    .build();

    HashSet<String> missing = Sets.newHashSet(result);
    missing.removeAll(selectedNames);
    if (!missing.isEmpty()) {
      LOG.warn(
              "MISSING FORCED-ROLE: Tried to save Entity-Privacy for type {} without the required role {}",
              type, missing);
    }
    return result;
  }

  @Override
  public ListAndCount<EntityBadgeWithRole> getBadgesWithRoleByEntityTypeAndPerson(
          final EntityType type, final PersonId personId, final int offset,
          final int limit, final AuthorizationCheckContextWithUserId authorizationContext) {
    // All roles are fetched first. Archived entities are then dropped, but only for types whose
    // release process is mandatory, because only those carry versions with a status.
    final ImmutableSetMultimap<EntityId, EntityMemberRole> allRoles = _entityMemberService
                                                                              .getMemberRolesByPersonIdAndEntityTypes(personId,
                                                                                      ImmutableSet.of(type),
                                                                                      authorizationContext);
    final ImmutableSet<EntityId> nonArchivedEntities;
    if (!_entityConfig.releaseProcessMandatory(type)) {
      nonArchivedEntities = ImmutableSet.copyOf(allRoles.keySet());
    } else {
      final ImmutableMap<EntityId, EntityVersion> currentEntityVersions =
              _entityVersionService
                      .getCurrentEntityVersions(allRoles.keySet(), authorizationContext);
      final Map<EntityId, EntityVersion> activeVersions =
              Maps.filterValues(
                      currentEntityVersions,
                      Predicates.not(
                              Predicates.compose(EntityStatus.IS_ARCHIVED,
                                      EntityVersion.TO_ENTITY_STATUS)));

      final SetMultimap<EntityId, EntityMemberRole> filteredRoles =
              Multimaps.filterKeys(allRoles, Predicates.in(activeVersions
                                                                   .keySet()));
      nonArchivedEntities = ImmutableSet.copyOf(filteredRoles.keySet());
    }
    final Map<EntityId, EntityBadge> allBadges = getBadgesByIds(
            nonArchivedEntities, authorizationContext);
    // Paging is applied after filtering. The max count therefore reflects all non-archived
    // entities, not just the ones on the current page.
    final List<EntityBadge> badges = CollectionUtil.subList(
            ImmutableList.copyOf(allBadges.values()), offset, offset + limit);

    final ListAndCount<EntityBadgeWithRole> result = new ListAndCount<>(
            badges.size());
    result.setMaxCount(nonArchivedEntities.size());

    for (final EntityBadge badge : badges) {

      final ImmutableSortedSet<EntityMemberRole> sorted =
              ImmutableSortedSet.copyOf(allRoles.get(badge.getId()));

      // Roles are hidden, as an empty set, for badges that are not visible to the caller.
      result.add(new EntityBadgeWithRole(badge, badge.isVisible() ? sorted
              : ImmutableSortedSet.<EntityMemberRole>of()));

    }
    return result;
  }

  @Override
  public List<EntityId> searchPathFromEntityToEntity(final EntityId childEntityId, final
  EntityId ancestorEntityId) {
    final List<EntityId> path = new ArrayList<EntityId>(100);
    final Iterator<DBEntity>
            search = searchParents(childEntityId, new EntityService.SearchPredicates() {
      @Override
      public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
        // Same path bookkeeping as the root search. Here the target is the given ancestor, and if
        // it is never reached the method returns null.
        if (childBefore != null && depth > 0) {
          // record the child through which this entity was reached
          if (path.size() > depth - 1)
            path.set(depth - 1, childBefore);
          else
            path.add(depth - 1, childBefore);
        }

        if (path.size() > depth)
          path.set(depth, e.getId());
        else
          path.add(depth, e.getId());
        return e.getId().equals(ancestorEntityId);
      }

      @Override
      public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
        return true;
      }
    });

    if (search.hasNext()) {
      return path;
    }
    return null;
  }

  @Override
  public List<EntityId> searchShortesPathToRootEntity(final EntityId entityId) {
    final List<EntityId> path = new ArrayList<EntityId>(100);
    final Iterator<DBEntity>
            search = searchParents(entityId, new EntityService.SearchPredicates() {
      @Override
      public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
        // Each visited entity is written at its depth index, and the child it was reached from
        // goes at depth-1. The list is therefore overwritten in place as the search backtracks,
        // and it only holds a consistent chain for the last result found.
        if (childBefore != null && depth > 0) {
          // record the child through which this entity was reached
          if (path.size() > depth - 1)
            path.set(depth - 1, childBefore);
          else
            path.add(depth - 1, childBefore);
        }

        if (path.size() > depth)
          path.set(depth, e.getId());
        else
          path.add(depth, e.getId());

        // An entity with no linked entities is a root, and the first such entity reached ends the
        // search.
        return CollectionUtil.isEmpty(e.getLinkedEntities());
      }

      @Override
      public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
        return true;
      }
    });

    // Both branches return the same list. When no root is reached, the caller gets whatever
    // partial path was recorded last, not null.
    if (search.hasNext()) {
      return path;
    }
    return path;
  }

  @Override
  public UpdateEntityResponse updateEntityDescription(
          final AuthorizationCheckContextWithUserId authCtx, final EntityId entityId,
          final String description, final boolean notifySubscriber) throws InvalidIDException {

    final PersonId personId = authCtx.getUserId();
    final DBEntity entity = getByIdNotNull(entityId);

    //check rights
    authCtx.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);

    entity.setDescription(description);
    // The base data is checked after the new description is set on the loaded entity, so the check
    // sees the new value. A null description is stored as an empty string.
    final UpdateEntityResponse result = checkEntityBaseData(entity);
    _entityDataService.updateEntityDescription(entityId, Strings.nullToEmpty(entity.getDescription()), _clock
                                                                                                              .now());

    // let other services know of the description update
    _eventBus.post(new EntityDescriptionUpdatedEvent(entity, personId, notifySubscriber));

    return result;
  }

  @Override
  public ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelectedAuthorityNames(
          final EntityItem entityItem, final Set<DBPrivacyType> privacyTypes) {
    final ImmutableSetMultimap.Builder<DBPrivacyType, String>
            result = ImmutableSetMultimap.builder();

    final EntityId id = entityItem.getId();

    final ImmutableList<DBPrivacySelection>
            privacyFromDB =
            _entityDataService.getPrivacySelectedAuthorities(ImmutableSet.of(id)).get(id);

    final ImmutableSetMultimap<DBPrivacyType, String>
            namesFromDB =
            ImmutableSetMultimap
                    .copyOf(Multimaps
                                    .transformValues(FluentIterable
                                                             .from(privacyFromDB)
                                                             .index(DBPrivacySelection.TO_TYPE),
                                            DBPrivacySelection.TO_NAME));

    // The result lists every configured option that is either forced or was stored in the database
    // for that privacy type. Stored names that are no longer configured are dropped.
    for (final DBPrivacyType privacyType : privacyTypes) {
      final Path
              path =
              Path.builder().add(entityItem).add(privacyType.getRight()).build();

      final ImmutableCollection<ConfOption>
              options =
              _configFileService.getConfigFile().getConfOption(path).getOptions().values();

      // An ImmutableSetMultimap returns an empty set for a missing key, so types with no stored
      // selection still get their forced options.
      final ImmutableSet<String> fromDB = namesFromDB.get(privacyType);
      for (final ConfOption option : options) {
        if (option.isForced() || fromDB.contains(option.getName())) {
          result.put(privacyType, option.getName());
        }
      }
    }
    return result.build();
  }

  @Override
  public ImmutableSet<String> getPrivacySelectedAuthorityNames(
          final EntityItem entityItem, final DBPrivacyType privacyType) {
    return getPrivacySelectedAuthorityNames(entityItem,
            ImmutableSet.of(privacyType)).get(privacyType);
  }

  @Override
  public void modifyPrivacyForImport(final DBEntity entity,
                                     final DBPrivacyType privacyType,
                                     final ImmutableSet<String> visibility) {
    final ConfOptionsFor
            privacyOptionsForRight =
            _entityConfig.getEntityPrivacyOptions(entity.getType(),
                    privacyType.getRight());

    final ImmutableSet<String> allowedAuthorities =
            privacyOptionsForRight.getOptionNames();

    // Imported visibility is restricted to the authorities configured for the type and right.
    final ImmutableSet<String>
            newVisibility =
            Roles.intersectRoles(visibility, allowedAuthorities);

    final CollectingServerEventCollector
            eventCollector =
            new CollectingServerEventCollector();
    // Events are collected inside the transaction and fired only after it completes.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        savePrivacySelectedAuthorities(entity.getId(),
                new PrivacyModifyCommand() {
                  @Override
                  public ImmutableList<DBPrivacySelection> execute(
                          final ImmutableList<DBPrivacySelection> object) {
                    return setPrivacySettingsForType(object, privacyType,
                            newVisibility,
                            entity.getType());
                  }
                }, eventCollector);
      }
    });
    eventCollector.fireEvents(_eventBus);
  }

  @Override
  public UpdateEntityResponse updateEntityBaseData(
          final AuthorizationCheckContextWithUserId authCtx, final EntityBaseData entityBaseData,
          final boolean notifyMemberDataChange) {

    final DBEntity cleanEntity = getByIdNotNull(entityBaseData.getEntity().getId());
    final DBEntity
            entityToUpdate =
            enrichEntityWithNewBaseData(cleanEntity, entityBaseData);

    final CollectingServerEventCollector
            eventCollector =
            new CollectingServerEventCollector();

    final UpdateEntityResponse response = _transactionHelper.doInTransaction(new TransactionCallback<UpdateEntityResponse>() {
      @Override
      public UpdateEntityResponse doInTransaction(final TransactionStatus status) {

        savePrivacySelectedAuthorities(entityToUpdate.getId(),
                new PrivacyModifyCommand() {
                  @Override
                  public ImmutableList<DBPrivacySelection> execute(final ImmutableList<DBPrivacySelection> object) {

                    // Each privacy type is applied to the result of the previous step, so all five
                    // settings end up in a single saved list.
                    final ImmutableList<DBPrivacySelection>
                            visibility =
                            setPrivacySettingsForType(object,
                                    DBPrivacyType.VISIBILITY,
                                    entityBaseData.getVisibility(),
                                    entityToUpdate.getType());
                    final ImmutableList<DBPrivacySelection>
                            joining =
                            setPrivacySettingsForType(visibility,
                                    DBPrivacyType.JOINING,
                                    entityBaseData.getJoinOption(),
                                    entityToUpdate.getType());
                    final ImmutableList<DBPrivacySelection>
                            withJoinRequests =
                            setPrivacySettingsForType(joining,
                                    DBPrivacyType.JOIN_REQUEST,
                                    entityBaseData.getJoinRequestOption(),
                                    entityToUpdate.getType());

                    final ImmutableList<DBPrivacySelection>
                            withModifyTitle =
                            setPrivacySettingsForType(withJoinRequests, DBPrivacyType.MODIFY_TITLE,
                                    entityBaseData.getModifyTitleRoles(), entityToUpdate.getType());

                    final ImmutableList<DBPrivacySelection>
                            withEditOwnMembership =
                            setPrivacySettingsForType(withModifyTitle, DBPrivacyType.ENTITY_EDIT,
                                    entityBaseData.getEntityEditRoles(), entityToUpdate.getType());

                    return withEditOwnMembership;
                  }

                }, eventCollector);

        // update the object in the store
        return updateEntityInternal(authCtx, entityToUpdate, notifyMemberDataChange, true, eventCollector);

      }
    });

    // Collected events are fired only after the transaction callback has returned.
    eventCollector.fireEvents(_eventBus);
    return response;
  }

  /**
   * Comparison information for parents before and after an update. Has 2 parts,
   * one about the parents themselves and one about the inheritance flags.
   */
  private static final class ParentInheritanceChanges {
    // parents added / removed
    private final boolean _parentsChanged;
    // inheritance of administrators changed
    private final boolean _adminInheritanceChanged;
    // inheritance of members changed
    private final boolean _memberInheritanceChanged;

    private ParentInheritanceChanges(boolean parentsChanged, boolean adminInheritanceChanged, boolean memberInheritanceChanged) {
      _parentsChanged = parentsChanged;
      _adminInheritanceChanged = adminInheritanceChanged;
      _memberInheritanceChanged = memberInheritanceChanged;
    }
  }

  /**
   * Compares parent links before and after an update. A parent that is added or removed counts as
   * an inheritance change only if that link inherits admins or members. A parent kept on both
   * sides counts only when its flag flips. A null list is treated as empty. Example: old
   * {A(admins)}, new {A(members)} gives parents unchanged, admins changed and members changed.
   */
  @Nonnull
  private ParentInheritanceChanges createInheritanceInformation(@Nullable List<DBEntityLink> parentsBeforeUpdate, @Nullable List<DBEntityLink> parentsAfterUpdate) {
    // create map from entity id to link information
    ImmutableMap<EntityId, DBEntityLink> newParentsMap = parentsAfterUpdate == null
            ? ImmutableMap.of()
            : Maps.uniqueIndex(parentsAfterUpdate, DBEntityLink::getLinkedEntityId);

    // create a set from the parent's entity ids
    ImmutableSet<EntityId> oldParentsSet = parentsBeforeUpdate == null
            ? ImmutableSet.of()
            : FluentIterable.from(parentsBeforeUpdate).transform(DBEntityLink::getLinkedEntityId).toSet();

    // parents added/removed
    boolean parentsChanged = (!newParentsMap.keySet().equals(oldParentsSet));

    // check if admin inheritance status was changed - starting to inherit, ending inheritance
    boolean adminsChanged = false;
    // check if members inheritance status was changed - starting to inherit, ending inheritance
    boolean membersChanged = false;

    // The old parents are walked first so that removed and flipped links are caught. The loop
    // stops early once both flags are true, since neither can turn back to false.
    if (parentsBeforeUpdate != null) {
      // iterate over parents before
      for (DBEntityLink oldParent : parentsBeforeUpdate) {
        DBEntityLink newParent = newParentsMap.get(oldParent.getLinkedEntityId());
        if (newParent != null) {
          // parent stays linked after update. check for flipped inheritance settings
          adminsChanged = adminsChanged ||
                  oldParent.isInheritsAdmins() != newParent.isInheritsAdmins();
          membersChanged = membersChanged ||
                  oldParent.isInheritsMembers() != newParent.isInheritsMembers();
        } else {
          // parent gets deleted. check if it was inheriting, that counts as change
          adminsChanged = adminsChanged || oldParent.isInheritsAdmins();
          membersChanged = membersChanged || oldParent.isInheritsMembers();
        }
        // shortcut, when everything was found already
        if (adminsChanged && membersChanged) {
          break;
        }
      }
    }
    // check after update
    if (parentsAfterUpdate != null) {
      // shortcut: continue, when not already everything was found
      if (!adminsChanged || !membersChanged) {
        // iterate over parents after
        for (DBEntityLink newParent : parentsAfterUpdate) {
          // new parent?
          if (!oldParentsSet.contains(newParent.getLinkedEntityId())) {
            // added parent - committee starts inheriting, counts as change
            adminsChanged = adminsChanged || newParent.isInheritsAdmins();
            membersChanged = membersChanged || newParent.isInheritsMembers();
          }
          // shortcut, if already everything was found
          if (adminsChanged && membersChanged) {
            break;
          }
        }
      }
    }
    return new ParentInheritanceChanges(parentsChanged, adminsChanged, membersChanged);
  }

}
