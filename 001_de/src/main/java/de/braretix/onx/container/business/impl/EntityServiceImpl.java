package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributeCalculator;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.JucoValidator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {
    /**
     * A receiver for errors that occur when trying to assign a child entity to a parent entity.
     */
    interface AssignmentErrorCollector {
        /**
         * Discards every error. Used when the caller only needs the allowed combinations and not
         * the reasons for rejection.
         */
        AssignmentErrorCollector NOTHING = new AssignmentErrorCollector() {
            @Override
            public void addElementDoesNotExist(EntityId parentEntityId) {
            }

            @Override
            public void addAssignedTypeNotAllowed(DBEntity parentEntity, EntityType childType) {
            }

            @Override
            public void addInvalidEntitySelectionOccur(DBEntity parentEntity, EntityType childType) {
            }
        };

        /**
         * Add an error if a parent entity is specified that does not actually exist
         * @param parentEntityId
         */
        void addElementDoesNotExist(@Nonnull EntityId parentEntityId);

        /**
         * Add an error if a parent entity is specified with a type that is not allowed for the child entity type
         * @param parentEntity
         * @param childType
         */
        void addAssignedTypeNotAllowed(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);

        /**
         * Add an error if a parent entity is specified that the user can't read or that has a different tenant id
         * @param parentEntity
         * @param childType
         */
        void addInvalidEntitySelectionOccur(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);
    }

    private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

    /**
     * Maps a link to the id of the entity it points to. A null input yields null instead of
     * throwing.
     */
    private static final Function<DBEntityLink, EntityId> ENTITY_LINK_TO_ENTITY_ID = new NullPermeableFunction<DBEntityLink, EntityId>() {

        @Override
        protected EntityId applySafe(DBEntityLink input) {
            return input.getLinkedEntityId();
        }

    };

    @Autowired
    private EntityDAO _entityDAO;

    @Autowired
    private EntityModuleService _moduleService;

    @Autowired
    private Settings _settings;

    @Autowired
    private AntiSamyService _antiSamyService;

    @Autowired
    private StorageServerHelper _storageServerHelper;

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private PersonService _personService;
    @Autowired
    private EntityMemberService _entityMemberService;
    @Autowired
    private EntityMemberCacheService _entityMemberCacheService;
    @Autowired
    private EntityMemberNotificationService _entityNotificationService;
    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;
    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private ConfigFileService _configFileService;

    @Autowired
    private JCEventBus _eventBus;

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
    private EntityDynamicAttributeDAO _entityDynamicAttributeDao;

    @Autowired
    private JucoValidator _validator;

    @Autowired
    private DeletionService _deletionService;

    @Autowired
    private ItemService _itemService;
    @Autowired
    private SearchService _searchService;
    @Autowired
    private ConfigService _configService;
    @Autowired
    private AnalyticsService _analyticsService;
    @Autowired
    private Clock _clock;
    @Autowired
    private TenantService _tenantService;


    @Override
    public Map<EntityId, DBEntity> getByIds(Set<EntityId> entityIds) {
        return Map.of();
    }

    @Override
    public DBEntity getById(EntityId id) {
        if (id == null) {
            return null;
        }

        return getByIds(ImmutableSet.of(id)).get(id);
    }

    /**
     * Fills in computed dynamic attributes only for entities whose type has dynamic attribute
     * configs. Other entities are left untouched.
     */
    private void applyDynamicAttributes(@Nonnull ImmutableListMultimap<EntityType, DBEntity> entitiesByType) {
        // get all type configs, which have dynamic attributes. This saves unnecessary service calls.
        ImmutableListMultimap<EntityType, DynamicAttributeConfig> dynamicAttributesConfigs = _entityConfig.getDynamicAttributeConfigs(entitiesByType.keySet());

        // only the entities whose type has dynamic attributes
        final ImmutableList<DBEntity> dynamicAttributesEntites = ImmutableList.copyOf(Multimaps.filterKeys(entitiesByType, Predicates.in(dynamicAttributesConfigs.keySet())).values());
        // Returns here so the DAO is not queried with an empty id set.
        if (dynamicAttributesEntites.isEmpty()) {
            return;
        }

        // Map by entity id
        final ImmutableListMultimap<EntityId, EntityDynamicAttribute> dynamicAttributes =
                _entityDynamicAttributeDao.getDynamicAttributesForEntities(ImmutableSet.copyOf(Iterables.transform(dynamicAttributesEntites, DBEntity.TO_ENTITY_ID)));

        for (final DBEntity entity : dynamicAttributesEntites) {
            // An entity with no stored attributes gets an empty list, and the calculator then
            // works from the type configs alone.
            final ImmutableList<EntityDynamicAttribute> dynamicAttributesFromDB = dynamicAttributes.get(entity.getId());
            final EntityDynamicAttributeCalculator calculator = new EntityDynamicAttributeCalculator(Iterables.transform(dynamicAttributesFromDB, DynamicAttributeEditModel.FROM_ENTITY_DYNAMIC_ATTRIBUTE));
            ImmutableList<DynamicAttributeEditModel> calculatedAttributes = calculator.calculateDynamicAttributes(dynamicAttributesConfigs.get(entity.getType()));
            entity.setDynamicAttributes(transform(entity.getId(), calculatedAttributes));
        }
    }

    /**
     * Sets status and the initial-draft flag from each entity's newest versions, loaded for all
     * entities in one call.
     */
    private void applyEntityStatus(@Nonnull ImmutableListMultimap<EntityType, DBEntity> entitiesByType) {
        // Generate a multi map to store status for each entityId.
        ImmutableCollection<DBEntity> dbEntities = entitiesByType.values();
        ImmutableSet<EntityId> entityIds = FluentIterable.from(dbEntities).transform(DBEntity.TO_ENTITY_ID).toSet();
        ImmutableMultimap<EntityId, EntityVersion> newestVersionByStatus = _entityVersionService.getNewestVersionByStatus(entityIds);

        // For each db entity, get all available versions (to determine correct publishstatus), transform it into a client model and store it in the database entity.
        for (DBEntity dbEntity : dbEntities) {
            final ImmutableCollection<EntityVersion> statusCollection = newestVersionByStatus.get(dbEntity.getId());

            // Entities without versions keep whatever status and draft flag they already had.
            if (statusCollection != null && !statusCollection.isEmpty()) {
                // Apply entity status
                final ImmutableSet<EntityStatusClientModel> status = FluentIterable
                        .from(statusCollection)
                        .transform(Functions.compose(EntityStatusClientModel.TO_CLIENT_MODEL, EntityVersion.TO_ENTITY_STATUS)).toSet();

                // Apply entity status to the database entity.
                dbEntity.setEntityStatus(status);

                // Apply initial draft flag
                dbEntity.setInitialDraft(!FluentIterable.from(status).anyMatch(EntityStatus.IS_PUBLISHED));
            }
        }
    }


    @Override
    public DBEntity getByIdNotNull(EntityId id) {
        return InvalidIdServiceException.check(getById(id));
    }

    @Override
    public void checkParentEntityAssignmentAllowed(EntityId childEntityId,
                                                   EntityType childEntityType,
                                                   ImmutableSet<EntityId> parentEntityIds,
                                                   AuthorizationCheckContextWithUserId authorizationContext)
            throws LinkedEntityNoPermission {

        // Collects the ids of parents the child is already linked to. A new child (null id) has no
        // links, so every error counts for it.
        final HashSet<EntityId> ignoreErrorsFor = Sets.newHashSet();
        final TenantId tenantId;
        // An existing child keeps its own tenant. Only a child that does not exist yet takes the
        // tenant from the caller's context.
        if (childEntityId != null) {
            final DBEntity entity = getByIdNotNull(childEntityId);
            for (DBEntityLink link : entity.getLinkedEntities()) {
                ignoreErrorsFor.add(link.getLinkedEntityId());
            }
            tenantId = entity.getTenantId();
        } else {
            tenantId = authorizationContext.getTenantId();
        }
        checkParentEntityAssignmentAllowed(childEntityType, parentEntityIds, tenantId, ignoreErrorsFor, authorizationContext);
    }

    /**
     * Collects localized messages keyed by parent id and throws LinkedEntityNoPermission with all
     * of them if at least one remains.
     */
    private void checkParentEntityAssignmentAllowed(EntityType childEntityType, Set<EntityId> parentEntityIds, TenantId childTenantId,
                                                    Set<EntityId> ignoreErrorsFor, AuthorizationCheckContextWithLocale authorizationContext) {
        final String locale = authorizationContext.getLocale();
        // ImmutableMap.Builder throws IllegalArgumentException on build() when a key was put
        // twice. That happens here whenever a parent fails more than one check (connect, read,
        // tenant) or more than one child type, unless its id is in ignoreErrorsFor.
        ImmutableMap.Builder<EntityId, String> errorMapBuilder = ImmutableMap.builder();
        final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class, locale);
        final Map<EntityType, EntityConstants> entityConstants = _i18nService.getEntityConstants(locale);

        // Only a single child type is passed, so each parent gets at most one round of checks. The
        // duplicate keys noted above can still come from the three separate checks inside that
        // round.
        mayParentEntityAssignmentAllowed(childTenantId, Set.of(childEntityType), parentEntityIds, authorizationContext, new AssignmentErrorCollector() {
            @Override
            public void addInvalidEntitySelectionOccur(DBEntity parentEntity, EntityType childType) {
                final EntityId id = parentEntity.getId();
                // Parents already linked to the existing child are exempt from permission and type
                // errors, so an edit that keeps existing links is not rejected. A missing parent
                // is always reported, even if it was linked before.
                if (!ignoreErrorsFor.contains(id)) {
                    errorMapBuilder.put(id, entityConstants.get(parentEntity.getType()).invalidEntitySelectionOccur());
                }
            }

            @Override
            public void addElementDoesNotExist(EntityId parentEntityId) {
                // Not filtered by ignoreErrorsFor: a parent that no longer exists is an error even
                // if it was linked before.
                errorMapBuilder.put(parentEntityId, basicConstants.elementDoesNotExists());
            }

            @Override
            public void addAssignedTypeNotAllowed(DBEntity parentEntity, EntityType childType) {
                final EntityId id = parentEntity.getId();
                if (!ignoreErrorsFor.contains(id)) {
                    errorMapBuilder.put(parentEntity.getId(), entityConstants.get(parentEntity.getType()).assignedTypeNotAllowed());
                }
            }
        });

        final ImmutableMap<EntityId, String> errorMap = errorMapBuilder.build();
        if (!errorMap.isEmpty()) {
            throw new LinkedEntityNoPermission(errorMap);
        }
    }

    /**
     * Returns all parent types to which the new entity can be assigned. The assignement must be valid and permissible.
     *
     * @param parentEntityIds      a set of parent entity ids to check
     * @param authorizationContext current authorization context
     * @param childTypes           the types of the child entity that should be connected to potential parents.
     * @return a multi map from parent entityId -> child entityType, which contains all allowed combinations.
     */
    @Nonnull
    private ImmutableSetMultimap<EntityId, EntityType> mayParentEntityAssignmentAllowed(@Nonnull TenantId childTenantId,
                                                                                        @Nonnull Set<EntityType> childTypes,
                                                                                        @Nonnull Set<EntityId> parentEntityIds,
                                                                                        @Nonnull final AuthorizationCheckContext authorizationContext,
                                                                                        @Nonnull AssignmentErrorCollector assignmentErrorCollector) {
        // Returns early to skip the entity lookup and the authorization call when there is nothing
        // to combine.
        if (parentEntityIds.isEmpty() || childTypes.isEmpty()) {
            return ImmutableSetMultimap.of();
        }

        final ImmutableSetMultimap.Builder<EntityId, EntityType> resultBuilder = ImmutableSetMultimap.builder();
        final Map<EntityId, DBEntity> entityByIds = getByIds(parentEntityIds);

        final Action readParentAction = StaticEntityAction.ENTITY_READ_DETAILS;
        // Asks for read permission plus one select-parent action per child type in a single
        // mayByIds call, instead of one call per parent and type.
        ImmutableSet<Action> actions = ImmutableSet.<Action>builder()
                .add(readParentAction)
                .addAll(Iterables.transform(childTypes, Actions::entitySelectParent))
                .build();
        // Only ids that were found are sent for authorization. Missing parents are reported
        // separately in the loop below.
        ImmutableSetMultimap<Optional<EntityId>, Action> allMay = authorizationContext.mayByIds(entityByIds.keySet(), actions);

        // Iterates over the requested ids rather than the found ones, so every id that does not
        // exist reaches addElementDoesNotExist exactly once.
        for (EntityId parentEntityId : parentEntityIds) {
            final DBEntity parentEntity = entityByIds.get(parentEntityId);
            if (parentEntity == null) {
                assignmentErrorCollector.addElementDoesNotExist(parentEntityId);
                continue;
            }

            for (EntityType childType : childTypes) {
                Set<Action> may = allMay.get(Optional.of(parentEntityId));
                // Both conditions are needed: the permission to select this parent, and a
                // configured maxParentCount above zero for this parent/child type pair. A limit of
                // 0 forbids the pair even with permission.
                final boolean mayConnect = may.contains(Actions.entitySelectParent(childType)) && (_entityConfig.maxParentCount(parentEntity.getType(), childType) > 0);
                if (!mayConnect) {
                    assignmentErrorCollector.addAssignedTypeNotAllowed(parentEntity, childType);
                }
                final boolean mayRead = may.contains(readParentAction);
                if (!mayRead) {
                    assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
                }
                // Tenant mismatch reports through the same callback as a missing read permission,
                // so a parent that is both unreadable and in another tenant yields two calls for
                // one child type. The caller's map builder must not see the same key twice.
                final boolean sameTenant = parentEntity.getTenantId().equals(childTenantId);
                if (!sameTenant) {
                    assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
                }
                // Only combinations that pass every check go into the result. Failures are
                // reported to the collector but never stop the loop, so all errors are gathered in
                // one pass.
                if (mayRead && mayConnect && sameTenant) {
                    resultBuilder.put(parentEntityId, childType);
                }
            }
        }

        return resultBuilder.build();
    }

    /**
     * For each of the given potential parents, returns set of allowed entity types.
     *
     * @param parentEntityIds      a set of parent entity ids to check
     * @param authorizationContext current authorization context
     * @param childTypes           the types of the child entity that should be connected to potential parents.
     * @return a multi map from entityId -> entityType, which contains all combinations which are allowed.
     */
    @Override
    public ImmutableSetMultimap<EntityId, EntityType> filterAllowedChildEntityTypes(Set<EntityType> childTypes,
                                                                                    Set<EntityId> parentEntityIds,
                                                                                    final AuthorizationCheckContextWithUserId authorizationContext) {

        // Uses the NOTHING collector, so failures are only left out of the result and never
        // raised. The child tenant is taken from the caller's context.
        return mayParentEntityAssignmentAllowed(authorizationContext.getTenantId(), childTypes, parentEntityIds, authorizationContext, AssignmentErrorCollector.NOTHING);
    }

    /**
     * True only if a parent is given and the single child type passes every assignment check
     * against it. A null parent means there is nothing to inherit from.
     */
    private boolean canInherit(@Nonnull EntityType childType, @Nullable EntityId parentEntityId, @Nonnull AuthorizationCheckContextWithUserId authCtx) {
        if (parentEntityId == null) {
            return false;
        }

        return filterAllowedChildEntityTypes(ImmutableSet.of(childType), ImmutableSet.of(parentEntityId), authCtx)
                .containsEntry(parentEntityId, childType);
    }

}
