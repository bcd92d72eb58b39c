package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.LazyLoader;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityComponentPositionsChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.business.LikeService;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {

  private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

  @Autowired
  private EntityDAO _entityDAO;

  @Autowired
  private EntityModuleService _moduleService;

  @Autowired
  private Settings _settings;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Autowired
  private ConfigFileService _configFileService;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  private LikeService _likeService;

  @Autowired
  private EntityReadWriteDataService _entityDataService;

  @Autowired
  private AnalyticsService _analyticsService;

  @Override
  public ImmutableMap<EntityId, EntityBadge> getBadgesByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithUserId authorizationContext) {
    final Map<EntityId, DBEntity> entities = getByIds(ids);
    final Set<EntityId> parentIds = Sets.newHashSet();
    // Collects the linked entities of all requested entities into one set, so their infos are
    // loaded in a single call.
    entities.values().forEach(e -> parentIds.addAll(e.getLinkedEntityIds()));
    final Map<EntityId, EntityInfo> parentTeasers = getInfoMapByIds(parentIds, authorizationContext);
    return createBadges(entities.values(), parentTeasers, authorizationContext);
  }

  @Override
  public EntityStatistics getStatisticsById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
    // The caller needs the right to read details before views or subscriber counts are read.
    authorizationContext.check(id, StaticEntityAction.ENTITY_READ_DETAILS);
    final int entityViews = _analyticsService.getItemViews(id);
    final int directSubscribers = _likeService.getDirectSubscribersCount(id);
    return new EntityStatistics(entityViews, directSubscribers);
  }

  @Override
  public boolean isEntityComponentVisible(final EntityId entityId, final ComponentType componentType) {
    final DBEntityComponent entityComponent = getComponentsByEntity(getByIdNotNull(entityId)).get(componentType);
    return entityComponent != null && entityComponent.isVisible();
  }

  @Override
  public Map<ComponentType, DBEntityComponent> getComponentsByEntity(final DBEntity entity) {
    // Goes through the batch method so that single lookups also create missing configured
    // components.
    return getComponentsByEntities(ImmutableMap.of(entity.getId(), entity)).row(entity.getId());
  }

  @Override
  public ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntities(final Map<EntityId, DBEntity> entities) {
    // One cache per call, so each entity type's configuration is read from the config file at most
    // once here, even when many entities share a type.
    final EntityCompontenConfigCache entityComponentConfig = new EntityCompontenConfigCache();

    final CollectingServerEventCollector collector = new CollectingServerEventCollector();

    // Configured components missing in the DB are created first; the events collected while the
    // modules create their data are fired afterwards.
    final ImmutableTable<EntityId, ComponentType, DBEntityComponent> finalComponents = //
        buildMissingComponents(entityComponentConfig, entities, collector);
    // Events are fired only after buildMissingComponents returns, so handlers never run inside the
    // transaction that creates the components.
    collector.fireEvents(_eventBus);
    return buildComponentsByEntities(entities.values(), entityComponentConfig, finalComponents);
  }

  @ParametersAreNonnullByDefault
  @Nonnull
  private ImmutableTable<EntityId, ComponentType, DBEntityComponent> buildMissingComponents(final EntityCompontenConfigCache entityComponentConfig,
                                                                                            final Map<EntityId, DBEntity> entities,
                                                                                            final CollectingServerEventCollector collector) {
    final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components = _entityDAO.getComponentsByEntityIds(entities.keySet());
    final ImmutableSet.Builder<DBEntityComponent> missingComponentBuilder = ImmutableSet.builder();
    for (final DBEntity entity : entities.values()) {
      final ImmutableSet<ComponentType> existingComponents = components.row(entity.getId()).keySet();
      final ImmutableMap<ComponentType, EntityTypeAllowedComponent> componentConfig = entityComponentConfig.get(entity.getType());

      for (final Map.Entry<ComponentType, EntityTypeAllowedComponent> configuredComponent : componentConfig.entrySet()) {
        if (!existingComponents.contains(configuredComponent.getKey())) {
          missingComponentBuilder.add(createDefaultEntityComponent(entity, configuredComponent.getValue(), configuredComponent.getKey()));
        }
      }
    }
    final ImmutableSet<DBEntityComponent> missingComponents = missingComponentBuilder.build();
    // When nothing is missing, no transaction is opened and the first DAO result is returned as it
    // is.
    if (missingComponents.isEmpty()) {
      return components;
    }

    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        // Stores the missing component rows and lets the modules create their data in one
        // transaction, so a module failure also rolls back the new component rows.
        _entityDAO.addComponentToEntities(missingComponents);

        final ImmutableListMultimap.Builder<ComponentType, DBEntity> entitiesPerType = ImmutableListMultimap.builder();
        for (final DBEntityComponent component : missingComponents) {
          // The missing components were built from this same map, so the parent id always resolves
          // to an entity here.
          entitiesPerType.put(component.getComponentType(), entities.get(component.getParentId()));
        }

        // Events raised by the modules are only collected here; the caller fires them once this
        // method has returned.
        _moduleService.create(entitiesPerType.build(), collector);
      }
    });
    // Re-reads from the DAO after the transaction instead of merging the just-built components, so
    // the returned table holds exactly what was stored, including rows the DAO fills in itself.
    return _entityDAO.getComponentsByEntityIds(entities.keySet());
  }

  @Nonnull
  private ImmutableTable<EntityId, ComponentType, DBEntityComponent> buildComponentsByEntities(@Nonnull final Iterable<DBEntity> entities,
                                                                                              @Nonnull final EntityCompontenConfigCache entityComponentConfig,
                                                                                              @Nonnull final ImmutableTable<EntityId, ComponentType, DBEntityComponent> daoResult) {
    final ImmutableTable.Builder<EntityId, ComponentType, DBEntityComponent> resultBuilder = ImmutableTable.builder();
    for (final DBEntity entity : entities) {
      final EntityId entityId = entity.getId();
      final ImmutableMap<ComponentType, DBEntityComponent> result = daoResult.row(entityId);

      final EntityType entityType = entity.getType();
      final ImmutableSet<ComponentType> componentTypeSet = entityComponentConfig.get(entityType).keySet();
      // Components still missing after creation are only logged; the entity is returned with the
      // components it has.
      if (!result.keySet().containsAll(componentTypeSet)) {
        LOG.error("Not all modules can be loaded! Id:{}, Type:{}, Missing Modules: {}", entityId, entityType,
                  Sets.filter(componentTypeSet, Predicates.not(Predicates.in(result.keySet()))));
      }
      for (final DBEntityComponent component : result.values()) {
        final ComponentType componentType = component.getComponentType();
        // Stored components whose type is no longer in the configuration are dropped from the
        // result, though they stay in the DB.
        if (componentTypeSet.contains(componentType)) {
          resultBuilder.put(component.getParentId(), componentType, component);
        }
      }
    }
    return resultBuilder.build();
  }

  @Nonnull
  private DBEntityComponent createDefaultEntityComponent(@Nonnull final DBEntity entity, @Nonnull final EntityTypeAllowedComponent configuredComponent,
                                                        @Nonnull final ComponentType componentType) {
    @Nonnull
    final ImmutableSet<String> defaultRoles = configuredComponent.getOptions().getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED);
    return new DBEntityComponent(entity.getId(), componentType, configuredComponent.getPosition(), configuredComponent.getDefaultOrder(),
        configuredComponent.isDefaultVisible(), defaultRoles, configuredComponent.getOptionsAsAuthorityModels().asList(), null);
  }

  @Nonnull
  private ImmutableMap<ComponentType, EntityTypeAllowedComponent> getEntityComponentConfig(final EntityType entityType) {
    ConfFile configFile;
    try {
      configFile = _configFileService.getConfigFile();

      final ListMultimap<ComponentPosition, ConfComponentType> positions = configFile.getComponentPosition(Path.builder().add(entityType).build());
      final ImmutableMap.Builder<ComponentType, EntityTypeAllowedComponent> result = ImmutableMap.builder();
      // The order counts only the components that get an entry, so it stays gapless across
      // positions. Example: if the second of three configured components has no write options, the
      // others get orders 0 and 1.
      int order = 0;
      for (final Map.Entry<ComponentPosition, ConfComponentType> entry : positions.entries()) {
        final ConfComponentType t = entry.getValue();
        final ComponentType componentType = t.getComponentType();
        final ConfOptionsFor options = configFile.getConfOption(Path.builder().add(entityType).add(componentType).add(StaticRight.ENTITY_WRITE).build());
        // A component type with no options under the ENTITY_WRITE path is left out of the
        // configuration, so it is neither created nor shown for this entity type.
        if (options != null) {
          final EntityTypeAllowedComponent dbEntityTypeAllowedComponent =
              new EntityTypeAllowedComponent(componentType, entry.getKey(), order, options, t.isDefaultVisible());
          result.put(componentType, dbEntityTypeAllowedComponent);
          order++;
        }
      }

      return result.build();
    } catch (final EvalException e) {
      LOG.error("Could not load default component configuration", e);
      throw new ServiceException(e);
    }
  }

  @Override
  public ImmutableMap<ComponentType, ComponentModel> getVisibleComponentsByEntity(final EntityItem entity, final SearchAuthorizationCheckContext authorizationContext) {
    final Collection<ComponentPositionConfig> allowedComponents = getAllowedComponentsByEntity(entity, authorizationContext).values();
    final Iterable<ComponentPositionConfig> visibleComponents = Iterables.filter(allowedComponents, ComponentPositionConfig.IS_VISIBLE);
    final ImmutableMap.Builder<ComponentType, ComponentModel> result = ImmutableMap.builder();
    for (final ComponentPositionConfig c : visibleComponents) {
      try {
        final ModuleData correspondingModuleData = _moduleService.getModule(authorizationContext, entity, c.getType());
        // A component is kept when its module returns no data object at all, but dropped when the
        // module data reports that it has none.
        if (correspondingModuleData == null || correspondingModuleData.hasData()) {
          result.put(c.getType(), new ComponentModel(entity.getId(), c, correspondingModuleData));
        }
      } catch (final InvalidIDException e) {
        //Ignore this component
        LOG.warn(e.getMessage());
      }
    }
    return result.build();
  }

  @Override
  public Map<ComponentType, ComponentPositionConfig> getAllowedComponentsByEntity(final EntityItem item, final AuthorizationCheckContext authorizationContext) {
    authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);
    final DBEntity entity = item.getEntity();
    final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());
    final Map<ComponentType, DBEntityComponent> componentsByEntity = getComponentsByEntity(entity);

    // The returned map is a lazy view, so apply runs on each read. It looks up the configuration
    // by the component's type; buildComponentsByEntities keeps only configured types, so that
    // lookup finds an entry.
    return Maps.transformValues(componentsByEntity, new Function<DBEntityComponent, ComponentPositionConfig>() {
      @Override
      public ComponentPositionConfig apply(final DBEntityComponent c) {
        final EntityTypeAllowedComponent entityTypeConfig = entityComponentConfig.get(c.getComponentType());
        final ImmutableSet<AuthorityModel> availableRolesToOpenFor = entityTypeConfig.getOptionsAsAuthorityModels();

        return new ComponentPositionConfig(c.getComponentType(), c.getPosition(), c.getOrder(), c.isVisible(), //
            c.getOpenForAuthNames(), availableRolesToOpenFor, c.getCustomizedTitle());
      }
    });
  }

  @Override
  public Iterator<ObjectWithDepth<DBEntity>> getAllParents(final EntityId id, final boolean includeStartPointInResult, final boolean skipDuplicates,
      final EntityService.SearchDepth searchDepth) {
    return searchParentsWithDepth(id, new ParentSearchPredicates(id, searchDepth, includeStartPointInResult), skipDuplicates);
  }

  @Override
  public Iterator<DBEntity> searchParents(final EntityId start, final EntityService.SearchPredicates searchPredicates) {
    return searchParents(Collections.singletonList(start), searchPredicates);
  }

  @Override
  public Iterator<DBEntity> searchParents(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
    // Unwraps each ObjectWithDepth to its entity and maps a null element to null.
    return Iterators.transform(
        new SearchIterator(starts, searchPredicates, EntityServiceImpl.this, skipDuplicates),
        new Function<ObjectWithDepth<DBEntity>, DBEntity>() {

          @Override
          public DBEntity apply(final ObjectWithDepth<DBEntity> input) {
            return (input != null ? input.getObject() : null);
          }
        }
    );
  }

  @Override
  public Iterator<DBEntity> searchParents(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates) {
    // Duplicates are skipped by default.
    return searchParents(starts, searchPredicates, true);
  }

  @Override
  public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final EntityId start, final EntityService.SearchPredicates searchPredicates) {
    return searchParentsWithDepth(Collections.singletonList(start), searchPredicates);
  }

  @Override
  public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final EntityId start, final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
    return searchParentsWithDepth(Collections.singletonList(start), searchPredicates, skipDuplicates);
  }

  @Override
  public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates) {
    return searchParentsWithDepth(starts, searchPredicates, true);
  }

  @Override
  public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
    return new EntityServiceImpl.SearchIterator(starts, searchPredicates, EntityServiceImpl.this, skipDuplicates);
  }

  @Override
  public void setEntityComponentPositions(final EntityId entityId, final Iterable<ComponentPositionConfig> positions,
      final AuthorizationCheckContext authorizationContext) {
    final DBEntity entity = getByIdNotNull(entityId);
    final EntityItem entityItem = new EntityItem(entity);
    authorizationContext.check(entityItem, Actions.entityModifyTab(TabNameForConfiguration.SETTINGS));

    final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());
    // Loaded lazily, so the current components are only read when the caller lacks the right to
    // move or to enable components.
    final LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>> components = //
        new LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>>() {
          @Override
          protected ImmutableMap<ComponentType, ComponentPositionConfig> load() {
            return ImmutableMap.copyOf(getAllowedComponentsByEntity(entityItem, authorizationContext));
          }
        };
    final boolean mayMove = authorizationContext.may(entityItem, StaticEntityAction.ENTITY_MOVE_COMPONENTS);
    final boolean mayEnable = authorizationContext.may(entityItem, StaticEntityAction.ENTITY_ENABLE_COMPONENTS);
    boolean didUpdate = false;
    for (final ComponentPositionConfig p : positions) {
      final ImmutableSet<String> openFor = p.getOpenFor();

      final ImmutableSet<String> forcedByConfig = entityComponentConfig.get(p.getType()).getOptions().getOptionNamesFiltered(ConfOption.IS_FORCED);
      // Forced roles missing from the request are only logged; they are added to the saved roles
      // below anyway.
      final Sets.SetView<String> missing = Sets.difference(forcedByConfig, openFor);
      if (!missing.isEmpty()) {
        LOG.warn("MISSING FORCED-ROLE\n" + "Someone tried to save Component-Privacy for {} of type {} without the required roles {}", entity.getId(), p.getType(),
                 missing);
      }
      // Without the enable right, visibility comes from the stored component; without the move
      // right, position and order come from it. Where no stored component exists, the submitted
      // values are used.
      final ComponentPositionConfig visibilitySource = existingOrNew(mayEnable, components, p);
      final ComponentPositionConfig moveSource = existingOrNew(mayMove, components, p);
      final DBEntityComponent dbc = new DBEntityComponent(entity.getId(), p.getType(), moveSource.getPosition(), moveSource.getOrder(),
          visibilitySource.isVisible(), Sets.union(openFor, forcedByConfig), Lists.<AuthorityModel> newArrayList(), p.getCustomizedTitle());
      _entityDataService.updateComponentPosition(dbc);
      didUpdate = true;
    }
    // Only one change event is posted, however many positions were saved, and none when the list
    // is empty.
    if (didUpdate) {
      _eventBus.post(new EntityComponentPositionsChangedEvent(entityId));
    }
  }

  @Nonnull
  private static ComponentPositionConfig existingOrNew(final boolean may,
      @Nonnull final LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>> components, @Nonnull final ComponentPositionConfig p) {
    // With the right, the submitted config is used as it is.
    if (may) {
      return p;
    }
    final ComponentPositionConfig result = components.get().get(p.getType());
    // Falls back to the submitted config when the entity has no such component yet.
    return ((result != null) ? result : p);
  }

  private boolean beforeNow(@Nonnull final DateWithoutTimezone date, @Nullable final TimeZone timeZone) {
    // Without a given time zone the server's default time zone is used to turn the date into a
    // point in time.
    final Date withTimeZone =
        DateUtil.getServerDate(date, (timeZone != null) ? timeZone : _settings.getDefaultTimeZone());
    return withTimeZone.before(new Date());
  }

  /**
   * Computes each entity type's component configuration once per instance, on first request.
   */
  private final class EntityCompontenConfigCache extends ValueOfMap<EntityType, ImmutableMap<ComponentType, EntityTypeAllowedComponent>> {
    @Override
    protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(final EntityType key) {
      return getEntityComponentConfig(key);
    }
  }

}
