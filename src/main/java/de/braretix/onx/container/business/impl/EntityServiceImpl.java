/*
 * Loads, creates, updates and deletes entities and serves derived views of them, such as infos,
 * badges, components, privacy selections and allowed actions. Reads go through getByIds, which
 * fetches the stored entities and then writes computed dynamic attributes and version status into
 * those same objects, so most other methods build on it. Writes validate with checkEntityBaseData
 * and authorization checks, run their database work through TransactionHelper, and gather server
 * events in a ServerEventCollector that is fired once the work has returned, while the update
 * handler is told which entities changed. Parent links are walked breadth first by SearchIterator,
 * with SearchPredicates callbacks deciding which entities to return and which to walk past. The
 * @Subscribe methods react to events from other parts of the program by moving an entity's modify
 * date forward.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.common.clock.Clock;
import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.Command;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.LazyLoader;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.DummyServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.EntityPlaceholderBadgeBean;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributeCalculator;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.DriveDocumentUpdatedEvent;
import de.braretix.onx.container.business.events.DriveDocumentsDeletedEvent;
import de.braretix.onx.container.business.events.EntityComponentPositionsChangedEvent;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedByUserEvent;
import de.braretix.onx.container.business.events.EntityParticipantLimitIncreasedEvent;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.business.events.EntityVersionDeletedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionStatusUpdateEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.DeleteEntityReferenceException;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeBean;
import de.braretix.onx.container.shared.model.EntityBadgeSetters;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoBean;
import de.braretix.onx.container.shared.model.EntityInfoSetters;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.LinkedEntityRecursionException;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.model.validation.group.ServerGroup;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityWithDynamicAttributes;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityUpdateModifyDateEvent;
import de.braretix.onx.events.EntityVisibilitiesUpdateEvent;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.events.ProfileChangedEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.JucoOnlySearchResultVisitor;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.validation.groups.Default;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {
    /**
     * A receiver for errors that occur when trying to assign a child entity to a parent entity.
     */
    interface AssignmentErrorCollector {
        /**
         * No-op collector for callers that only want the allowed parent and child-type pairs from
         * mayParentEntityAssignmentAllowed and not the reasons why a pair was rejected;
         * filterAllowedChildEntityTypes passes it.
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
     * Maps a parent link to the id of the entity it points to. getDifferingParents uses it to turn
     * the link lists before and after an update into id sets.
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

    /**
     * Source of the current time for create and modify dates. beforeNow and getFullHourDateFromNow
     * read the system time directly instead.
     */
    @Autowired
    private Clock _clock;

    @Autowired
    private TenantService _tenantService;


    /**
     * Fetches in one batch and returns the data service's map as it is, so ids that do not exist
     * are simply missing as keys. The entities are grouped by type first so that dynamic attribute
     * configuration is looked up once per type, and both decorating steps change the returned
     * DBEntity objects in place.
     */
    @Override
    public Map<EntityId, DBEntity> getByIds(Set<EntityId> entityIds) {
        final ImmutableMap<EntityId, DBEntity> entities = _entityDataService.getEntitiesByIds(entityIds);
        // Skipping an empty result avoids config, DAO and version service calls that have nothing
        // to work on.
        if (!entities.isEmpty()) {
            final ImmutableListMultimap<EntityType, DBEntity> entitiesByType = Multimaps.index(entities.values(), DBEntity.TO_ENTITY_TYPE);
            applyDynamicAttributes(entitiesByType);
            applyEntityStatus(entitiesByType);
        }
        return entities;
    }

    /**
     * A null id returns null without touching the store. Otherwise this is a one-element getByIds,
     * so an unknown id also gives null and the entity comes back with dynamic attributes and
     * status already filled in.
     */
    @Override
    public DBEntity getById(EntityId id) {
        if (id == null) {
            return null;
        }

        return getByIds(ImmutableSet.of(id)).get(id);
    }

    /**
     * Replaces each entity's dynamic attributes with values computed by
     * EntityDynamicAttributeCalculator from the stored rows and the type's attribute configs. Only
     * entities whose type has at least one config are touched, and their stored rows are read in a
     * single DAO call keyed by entity id.
     */
    private void applyDynamicAttributes(@Nonnull ImmutableListMultimap<EntityType, DBEntity> entitiesByType) {
        // get all type configs, which have dynamic attributes. This saves unnecessary service calls.
        ImmutableListMultimap<EntityType, DynamicAttributeConfig> dynamicAttributesConfigs = _entityConfig.getDynamicAttributeConfigs(entitiesByType.keySet());

        // only the entities whose type has dynamic attributes
        final ImmutableList<DBEntity> dynamicAttributesEntites = ImmutableList.copyOf(Multimaps.filterKeys(entitiesByType, Predicates.in(dynamicAttributesConfigs.keySet())).values());
        // No entity type in this batch has dynamic attributes, so the DAO call is skipped.
        if (dynamicAttributesEntites.isEmpty()) {
            return;
        }

        // Map by entity id
        final ImmutableListMultimap<EntityId, EntityDynamicAttribute> dynamicAttributes =
                _entityDynamicAttributeDao.getDynamicAttributesForEntities(ImmutableSet.copyOf(Iterables.transform(dynamicAttributesEntites, DBEntity.TO_ENTITY_ID)));

        for (final DBEntity entity : dynamicAttributesEntites) {
            // ImmutableListMultimap.get gives an empty list rather than null for an entity with no
            // stored rows, so the calculator still runs for it against the type's configs.
            final ImmutableList<EntityDynamicAttribute> dynamicAttributesFromDB = dynamicAttributes.get(entity.getId());
            final EntityDynamicAttributeCalculator calculator = new EntityDynamicAttributeCalculator(Iterables.transform(dynamicAttributesFromDB, DynamicAttributeEditModel.FROM_ENTITY_DYNAMIC_ATTRIBUTE));
            ImmutableList<DynamicAttributeEditModel> calculatedAttributes = calculator.calculateDynamicAttributes(dynamicAttributesConfigs.get(entity.getType()));
            // The calculated models are turned into client models that carry this entity's id
            // before being stored on the entity.
            entity.setDynamicAttributes(transform(entity.getId(), calculatedAttributes));
        }
    }

    /**
     * Reads the newest version per status for every entity in one service call and stores the
     * resulting status set and an initial-draft flag on each entity. Entities with no versions at
     * all keep whatever status and flag they already had.
     */
    private void applyEntityStatus(@Nonnull ImmutableListMultimap<EntityType, DBEntity> entitiesByType) {
        // Generate a multi map to store status for each entityId.
        ImmutableCollection<DBEntity> dbEntities = entitiesByType.values();
        ImmutableSet<EntityId> entityIds = FluentIterable.from(dbEntities).transform(DBEntity.TO_ENTITY_ID).toSet();
        // Keyed by entity id, with one EntityVersion per status that the entity has a version in.
        ImmutableMultimap<EntityId, EntityVersion> newestVersionByStatus = _entityVersionService.getNewestVersionByStatus(entityIds);

        // For each db entity, get all available versions (to determine correct publishstatus), transform it into a client model and store it in the database entity.
        for (DBEntity dbEntity : dbEntities) {
            final ImmutableCollection<EntityVersion> statusCollection = newestVersionByStatus.get(dbEntity.getId());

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


    /**
     * Same batched lookup as getById, with the result passed through
     * InvalidIdServiceException.check before it is returned.
     */
    @Override
    public DBEntity getByIdNotNull(EntityId id) {
        return InvalidIdServiceException.check(getById(id));
    }

    /**
     * Entry point used before saving parent links. For an existing child, every parent it already
     * links to goes into ignoreErrorsFor, so permission and type errors on links that are already
     * stored do not block a save; the tenant is taken from the stored child. A new child has no
     * stored links and takes its tenant from the caller's authorization context.
     */
    @Override
    public void checkParentEntityAssignmentAllowed(EntityId childEntityId,
                                                   EntityType childEntityType,
                                                   ImmutableSet<EntityId> parentEntityIds,
                                                   AuthorizationCheckContextWithUserId authorizationContext)
            throws LinkedEntityNoPermission {

        final HashSet<EntityId> ignoreErrorsFor = Sets.newHashSet();
        final TenantId tenantId;
        if (childEntityId != null) {
            // Loading the child here also makes an unknown child id fail before any parent is
            // checked.
            final DBEntity entity = getByIdNotNull(childEntityId);
            for (DBEntityLink link : entity.getLinkedEntities()) {
                ignoreErrorsFor.add(link.getLinkedEntityId());
            }
            tenantId = entity.getTenantId();
        } else {
            tenantId = authorizationContext.getTenantId();
        }
        // Passing the child type as a single element means only the combination with this child
        // type is checked.
        checkParentEntityAssignmentAllowed(childEntityType, parentEntityIds, tenantId, ignoreErrorsFor, authorizationContext);
    }

    /**
     * Runs the shared parent check and turns each reported problem into a localized message keyed
     * by parent id, then throws LinkedEntityNoPermission carrying every message at once. Nothing
     * is thrown when all parents pass.
     */
    private void checkParentEntityAssignmentAllowed(EntityType childEntityType, Set<EntityId> parentEntityIds, TenantId childTenantId,
                                                    Set<EntityId> ignoreErrorsFor, AuthorizationCheckContextWithLocale authorizationContext) {
        final String locale = authorizationContext.getLocale();
        // A parent can fail more than one check (connect, read, tenant) or more than one child
        // type. A later message for the same parent then replaces the earlier one.
        final Map<EntityId, String> errorMapBuilder = Maps.newLinkedHashMap();
        // Messages are resolved in the locale of the authorization context, once per call, and
        // reused for every parent.
        final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class, locale);
        final Map<EntityType, EntityConstants> entityConstants = _i18nService.getEntityConstants(locale);

        // Set.of rejects a null element, so childEntityType must be non-null here; createEntity
        // meets this because checkEntityBaseData has already rejected a null type.
        mayParentEntityAssignmentAllowed(childTenantId, Set.of(childEntityType), parentEntityIds, authorizationContext, new AssignmentErrorCollector() {
            @Override
            public void addInvalidEntitySelectionOccur(DBEntity parentEntity, EntityType childType) {
                final EntityId id = parentEntity.getId();
                if (!ignoreErrorsFor.contains(id)) {
                    // The message text comes from the constants for the parent's own entity type,
                    // not the child's.
                    errorMapBuilder.put(id, entityConstants.get(parentEntity.getType()).invalidEntitySelectionOccur());
                }
            }

            @Override
            public void addElementDoesNotExist(EntityId parentEntityId) {
                // Unlike the other two errors, a parent that no longer exists is reported even if
                // it is one of the links already stored on the child.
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

        // ImmutableMap.copyOf keeps the LinkedHashMap order, so the exception lists parents in the
        // order their first problem was reported.
        final ImmutableMap<EntityId, String> errorMap = ImmutableMap.copyOf(errorMapBuilder);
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
        // With no parents or no child types there is nothing to allow or report, so the collector
        // is never called and no entity or permission lookup happens.
        if (parentEntityIds.isEmpty() || childTypes.isEmpty()) {
            return ImmutableSetMultimap.of();
        }

        final ImmutableSetMultimap.Builder<EntityId, EntityType> resultBuilder = ImmutableSetMultimap.builder();
        // Batch load; parents that do not exist are missing from this map and reported below.
        final Map<EntityId, DBEntity> entityByIds = getByIds(parentEntityIds);

        final Action readParentAction = StaticEntityAction.ENTITY_READ_DETAILS;
        // Read-details plus one select-parent action per child type, so a single mayByIds call
        // answers every question for every parent.
        ImmutableSet<Action> actions = ImmutableSet.<Action>builder()
                .add(readParentAction)
                .addAll(Iterables.transform(childTypes, Actions::entitySelectParent))
                .build();
        // Results are keyed by Optional of the entity id, which is why each lookup below wraps the
        // id in Optional.of.
        ImmutableSetMultimap<Optional<EntityId>, Action> allMay = authorizationContext.mayByIds(entityByIds.keySet(), actions);

        for (EntityId parentEntityId : parentEntityIds) {
            final DBEntity parentEntity = entityByIds.get(parentEntityId);
            // A missing parent skips all per-type checks; it never appears in the result.
            if (parentEntity == null) {
                assignmentErrorCollector.addElementDoesNotExist(parentEntityId);
                continue;
            }

            for (EntityType childType : childTypes) {
                Set<Action> may = allMay.get(Optional.of(parentEntityId));
                // Connecting needs both the select-parent permission for this child type and a
                // configured maximum parent count above zero for this parent type and child type
                // pair.
                final boolean mayConnect = may.contains(Actions.entitySelectParent(childType)) && (_entityConfig.maxParentCount(parentEntity.getType(), childType) > 0);
                if (!mayConnect) {
                    assignmentErrorCollector.addAssignedTypeNotAllowed(parentEntity, childType);
                }
                // Read permission and the same-tenant rule are checked once per child type even
                // though they do not depend on it, so an unreadable parent is reported once for
                // each child type being checked.
                final boolean mayRead = may.contains(readParentAction);
                if (!mayRead) {
                    assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
                }
                // A parent in a different tenant is reported with the same invalid-selection error
                // as an unreadable one.
                final boolean sameTenant = parentEntity.getTenantId().equals(childTenantId);
                if (!sameTenant) {
                    assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
                }
                // Only pairs that pass all three checks are returned. For child types A and B,
                // with parent P readable, in the same tenant and allowing select-parent only for A
                // with a positive maximum, the result is P to A and the collector receives
                // addAssignedTypeNotAllowed for P and B.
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

        // The tenant of the calling user is treated as the child's tenant, and rejected pairs are
        // dropped silently through AssignmentErrorCollector.NOTHING.
        return mayParentEntityAssignmentAllowed(authorizationContext.getTenantId(), childTypes, parentEntityIds, authorizationContext, AssignmentErrorCollector.NOTHING);
    }

    /**
     * A child can inherit from a parent only when the parent id is present and the parent passes
     * every check in mayParentEntityAssignmentAllowed for this child type: it exists, it is
     * readable, it shares the caller's tenant, and the child type may be attached to it.
     */
    private boolean canInherit(@Nonnull EntityType childType, @Nullable EntityId parentEntityId, @Nonnull AuthorizationCheckContextWithUserId authCtx) {
        if (parentEntityId == null) {
            return false;
        }

        return filterAllowedChildEntityTypes(ImmutableSet.of(childType), ImmutableSet.of(parentEntityId), authCtx)
                .containsEntry(parentEntityId, childType);
    }

	/**
	 * Supplies getEntityComponentConfig(type) as the value for each entity type key. Callers
	 * create a fresh instance for each operation and look types up through get.
	 */
	private final class EntityCompontenConfigCache extends ValueOfMap<EntityType, ImmutableMap<ComponentType, EntityTypeAllowedComponent>> {

		@Override
		protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(final EntityType key) {
			return getEntityComponentConfig(key);
		}
	}

  /**
   * Validates an entity before it is created or updated and collects all rule violations into one
   * newline-separated message that is thrown as ServiceException at the end. Two cases stop
   * earlier: a parent loop throws LinkedEntityRecursionException at once, and a failing HTML scan
   * is rethrown as ServiceException. As a side effect the description on the passed entity is
   * replaced by its sanitized, trimmed HTML, and the response records whether the scan reported
   * errors.
   */
  @Nonnull
  private UpdateEntityResponse checkEntityBaseData(@Nonnull final DBEntity updatedEntity) {

    final EntityType entityType = updatedEntity.getType();
    final StringBuilder messages = new StringBuilder();

    if (StringUtils.isBlank(updatedEntity.getName())) {
      messages.append("Entity name must not be blank.\n");
    }

    if (entityType == null) {
      messages.append("Entity Type must not be null.\n");
    }

    if (!CollectionUtil.isEmpty(updatedEntity.getLinkedEntities())) {

      final Set<EntityId> linkedEntityIdSet = new HashSet<>();

      final Set<EntityId> recursionIds = new HashSet<>();

      for (final DBEntityLink link : updatedEntity.getLinkedEntities()) {
        // A second link to the same parent is reported and skipped, so the count checks further
        // down see each parent only once in the id set.
        if (linkedEntityIdSet.contains(link.getLinkedEntityId())) {
          messages.append(
              "Duplicate assingment of linked entity with id = " + link.getLinkedEntityId().getId() + "\n");
          continue;
        }

        linkedEntityIdSet.add(link.getLinkedEntityId());

        // Loops are only possible for an entity that already exists; a new entity has no id and
        // cannot be anyone's ancestor yet.
        if (updatedEntity.getId() != null) {

          // Walks upward from the proposed parent and stops at the entity being saved. If it is
          // found, linking to that parent would make the entity its own ancestor. Example: when
          // saving A with new parent B, and A already lies among B's parents, the search from B
          // reaches A and B is recorded.
          final Iterator<DBEntity> recursionCheckIterator = searchParents(
              link.getLinkedEntityId(),
              new EntityService.SearchPredicates() {

                @Override
                public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
                  return e.getId().equals(updatedEntity.getId());
                }

                @Override
                public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
                  // Not expanding past the entity being saved keeps the search from walking
                  // through it into its own parents.
                  return !e.getId().equals(updatedEntity.getId());
                }
              });
          if (recursionCheckIterator.hasNext()) {
            recursionIds.add(link.getLinkedEntityId());
          }
        }
      }
      if (!CollectionUtil.isEmpty(recursionIds)) {
        // Thrown before any of the collected messages, so other problems in the same request are
        // not reported when a loop is found.
        throw new LinkedEntityRecursionException(recursionIds);
      }

      Map<EntityType, List<DBEntity>> groupByType = Maps.newHashMap();

      // Loads each distinct parent once; the loop below looks the links up in this map.
      final Map<EntityId, DBEntity> parentEntities = getByIds(linkedEntityIdSet);

      for (DBEntityLink link : updatedEntity.getLinkedEntities()) {
        final DBEntity dbEntity = parentEntities.get(link.getLinkedEntityId());
        // A parent that does not exist is reported and left out of the per-type counts.
        if (dbEntity == null) {
          messages.append(
              "Parent with entity id = " + link.getLinkedEntityId().getId() + " does not exist\n");
          continue;
        }

        List<DBEntity> list = groupByType.get(dbEntity.getType());
        if (list == null) {
          list = new ArrayList<>();
          groupByType.put(dbEntity.getType(), list);
        }
        list.add(dbEntity);

      }
      // Every configured type is visited, not only the types that appear, so minimum counts are
      // enforced for types with no links. Example with min 1 and max 2 for type T: zero T parents
      // add the minimum message and three add the too-many message; with max 0, one T parent adds
      // both the not-allowed and the too-many message.
      for (EntityType type : _entityConfig.getOrderedEntityTypes()) {
        List<DBEntity> list = groupByType.get(type);
        int size = list == null ? 0 : list.size();
        int maxParentCount = _entityConfig.maxParentCount(type, entityType);
        int minParentCount = _entityConfig.minParentCount(type, entityType);
        if (maxParentCount <= 0 && size > 0) {
          messages.append("Linked entity type " + type.getName() + " not allowed\n");
        }
        if (size < minParentCount) {
          messages.append("Minimum linked entity of type " + type.getName() + " not reach\n");
        }
        if (size > maxParentCount) {
          messages.append("Too many linked entities of type " + type.getName() + "\n");
        }
      }
    } else if (_entityConfig.linkedEntityRequired(entityType)) {
      messages.append("Linked entity must not be null or empty\n");
    }

    final UpdateEntityResponse result;
    // A blank description is not scanned and is left unchanged on the entity.
    if (!StringUtils.isBlank(updatedEntity.getDescription())) {
      final CleanResults cleanResults;
      try {
        // Scans the HTML through the OWASP AntiSamy service; both checked exceptions are logged
        // and rethrown as ServiceException.
        cleanResults = _antiSamyService.scan(updatedEntity.getDescription());
      } catch (final ScanException e) {
        LOG.error(e.getMessage(), e);
        throw new ServiceException(e);
      } catch (final PolicyException e) {
        LOG.error(e.getMessage(), e);
        throw new ServiceException(e);
      }
      // The cleaned HTML replaces the caller's text on the same entity object, which is what later
      // gets saved.
      updatedEntity.setDescription(cleanResults.getCleanHTML().trim());
      // The SaveCKResult flag is true when the scan reported at least one error, meaning the
      // stored text differs from what was submitted.
      result = new UpdateEntityResponse(new SaveCKResult(cleanResults.getNumberOfErrors() > 0));
    } else {
      result = new UpdateEntityResponse(new SaveCKResult(false));
    }
    // For types that use a duration, both dates must be present and the start may not be after the
    // end; equal start and end pass.
    if (_entityConfig.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF) {
      DateWithoutTimezone startAt = updatedEntity.getStartAt();
      DateWithoutTimezone endAt = updatedEntity.getEndAt();
      if (startAt == null || endAt == null) {
        messages.append("Start and end date required for entity of type " + entityType + "\n");
      } else if (startAt.after(endAt)) {
        messages.append("Start date after end date is not allowed\n");
      }
    }

    // A participant limit above zero is only accepted for the EVENT member workflow; zero and
    // negative values pass for every type.
    if (_entityConfig.getEntityMemberWorkflow(
        entityType) != EntityMemberWorkflow.EVENT && updatedEntity.getParticipantLimit() > 0) {
      messages.append("Participant limit is only allowed for events");
    }

    final ImmutableList<EntityTab> availableTabs = _entityConfig.getEntityTabOrderForEntityType(
        entityType);
    final EntityTab selectedTab = updatedEntity.getDefaultTab();
    // A default tab is optional, but when set it must be one of the tabs configured for this type.
    if (selectedTab != null && !availableTabs.contains(selectedTab)) {
      messages.append("Selected default entity tab " + selectedTab.getName()
          + " is unavailable for entity of type " + entityType + "\n");
    }

    final String errMsg = messages.toString();
    // isBlank treats the newline-only separators as content, so any appended message makes this
    // throw.
    if (!StringUtils.isBlank(errMsg)) {
      throw new ServiceException(errMsg);
    }

    return result;
  }

  /**
   * Trims the name in place. createEntity calls it after checkEntityBaseData has already rejected
   * blank names.
   */
  private void transformDataBeforeSave(final DBEntity entity) {

    entity.setName(entity.getName().trim());
  }

  /**
   * Completes a stored list of linked-entity privacies: every child type allowed by the config
   * that has no stored row gets a row with an empty selection, and every row, stored or added,
   * gets the authorities it may choose from, taken from the change-parent privacy options of the
   * entity's type. Example: allowed children {A, B} and one stored row for A give rows for A and
   * B, with B's selection empty.
   */
  private List<DBEntityLinkedEntityPrivacy> fillPrivacyWithAvailableAuthorityNames(
      @Nonnull final DBEntity entity,
      @Nonnull final List<DBEntityLinkedEntityPrivacy> privaciesFromDao) {
    final Set<EntityType> missingTypes = Sets.newHashSet(
        _entityConfig.getAllowedChildrenType(entity.getType()));
    final ArrayList<DBEntityLinkedEntityPrivacy> privacies = Lists.newArrayList(privaciesFromDao);
    for (DBEntityLinkedEntityPrivacy privacy : privacies) {
      missingTypes.remove(privacy.getEntityType());
    }
    // add default privacy for missing entity type
    for (EntityType entityType : missingTypes) {
      // The added rows are built in memory only; nothing here writes them to the database.
      privacies.add(new DBEntityLinkedEntityPrivacy(entity.getId(), entityType, ImmutableSet.of()));
    }
    for (final DBEntityLinkedEntityPrivacy privacy : privacies) {
      privacy.setAvailableAuthorities(FluentIterable.from(
          _entityConfig.getEntityPrivacyOptions(
              entity.getType(),
              Rights.entityChangeParent(privacy.getEntityType())
          ).getOptions().values())
          .transform(ConfOption.GET_AUTHORITY_MODEL).toList());
    }
    return privacies;
  }

  /**
   * Null and empty descriptions are both replaced by the type's localized default text, while a
   * description made only of whitespace is kept.
   */
  private void fillDefaultDescription(DBEntity entity, EntityConstants i18nConstants) {
    if (StringUtils.isEmpty(entity.getDescription())) {
      entity.setDescription(i18nConstants.defaultDescriptionText());
    }
  }

  /**
   * One selection of the given privacy type per authority name, in the iteration order of the set.
   */
  @Override
  public List<DBPrivacySelection> createPrivacySelection(final ImmutableSet<String> authorityNames,
      final DBPrivacyType type) {
    final List<DBPrivacySelection> retval = new ArrayList<>(authorityNames.size());

    for (final String authName : authorityNames) {
      retval.add(new DBPrivacySelection(type, authName));
    }
    return retval;
  }

  /**
   * Builds the privacy rows a new entity gets for each allowed child type when the caller supplies
   * none, selecting the options the config marks as pre-selected. The entity id stays null because
   * the row is created before the entity is saved.
   */
  @Nonnull
  private ImmutableList<DBEntityLinkedEntityPrivacy> defaultLinkedEntityPrivacySettings(
      @Nonnull final EntityType type) {
    final ImmutableList.Builder<DBEntityLinkedEntityPrivacy> linkedPrivacy = ImmutableList.builder();
    for (final EntityType childType : _entityConfig.getAllowedChildrenType(type)) {
      final DBEntityLinkedEntityPrivacy defaultLinkedEntityPrivacy = new DBEntityLinkedEntityPrivacy();
      defaultLinkedEntityPrivacy.setEntityType(childType);
      defaultLinkedEntityPrivacy.setEntityId(null);
      final ConfOptionsFor privacyOptionsForRight = _entityConfig.getEntityPrivacyOptions(
          type, Rights.entityChangeParent(childType));
      defaultLinkedEntityPrivacy.setSelectedAuthorityNames(
          privacyOptionsForRight.getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED));
      linkedPrivacy.add(defaultLinkedEntityPrivacy);
    }
    return linkedPrivacy.build();
  }

  /**
   * Default privacy selections for a new entity of this type, covering visibility, joining,
   * inviting, newsletter and entity-edit rules. Join-request and modify-title selections are not
   * part of these defaults.
   */
  @Nonnull
  private ImmutableList<DBPrivacySelection> defaultEntityPrivacySettings(
      @Nonnull final EntityType type) {

    final ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();

    privacy.addAll(createPrivacySelection(_entityConfig.getDefaultVisibilityRuleAuthNames(type),
        DBPrivacyType.VISIBILITY));
    privacy
        .addAll(createPrivacySelection(_entityConfig.getDefaultJoiningRuleAuthNames(type),
            DBPrivacyType.JOINING));
    privacy.addAll(createPrivacySelection(_entityConfig.getDefaultInvitingRuleAuthNames(type),
        DBPrivacyType.INVITING));
    privacy.addAll(
        createPrivacySelection(_entityConfig.getDefaultNewsletterRuleAuthNames(type),
            DBPrivacyType.NEWSLETTER));
    privacy
        .addAll(createPrivacySelection(_entityConfig.getDefaultEditEntityRuleAuthNames(type),
            DBPrivacyType.ENTITY_EDIT));
    return privacy.build();
  }

  /**
   * Creates an entity whose privacy may be partly copied from a parent. The parent is used only
   * when canInherit allows it, and the type pair's inherit settings then decide which parts are
   * copied: linked child-entity privacies, the inviting rule and the newsletter rule. Visibility,
   * joining, join-request, modify-title and edit rules always come from the submitted base data.
   * Notifications are always sent for entities created this way.
   */
  @Override
  public EntityId createInheritingEntity(
      final EntityBaseData entityBaseData,
      final EntityId parentId,
      final AuthorizationCheckContextWithUserId auth) {

    final DBEntity entity = entityBaseData.getEntity();
    final EntityType entityType = entity.getType();

    // May be null when parentId is null or unknown; canInherit is false in both cases, so the
    // parent's type is only read inside the inheriting branch.
    final DBEntity parent = getById(parentId);

    final ImmutableSet<EntityInheritValue> inheritSettings;
    final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacy;

    if (canInherit(entityType, parentId, auth)) {
      inheritSettings = _entityConfig.entityInhertitSettings(parent.getType(), entity.getType());
      // Copies the parent's linked privacies when CHILD_ENTITY_SETTINGS is inherited. A null value
      // makes createEntity fall back to the type's defaults.
      linkedPrivacy = inheritSettings
          .contains(EntityInheritValue.CHILD_ENTITY_SETTINGS) ? getEntityLinkedEntityPrivacies(
              ImmutableMap.of(parentId, parent)).get(parentId) : null;
    } else {
      inheritSettings = ImmutableSet.of();
      linkedPrivacy = null;
    }

    final ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();

    privacy.addAll(createPrivacySelection(entityBaseData.getVisibility(), DBPrivacyType.VISIBILITY));
    privacy.addAll(createPrivacySelection(entityBaseData.getJoinOption(), DBPrivacyType.JOINING));
    privacy.addAll(
        createPrivacySelection(entityBaseData.getJoinRequestOption(), DBPrivacyType.JOIN_REQUEST));
    privacy.addAll(createPrivacySelection(entityBaseData.getModifyTitleRoles(),
        DBPrivacyType.MODIFY_TITLE));
    privacy.addAll(createPrivacySelection(entityBaseData.getEntityEditRoles(),
        DBPrivacyType.ENTITY_EDIT));

    // Uses the parent's effective inviting selection when INVITE_SETTING is inherited, otherwise
    // the default inviting authorities of the new entity's type.
    final ImmutableSet<String> inviteSetting = inheritPrivacySettings(EntityItem.of(parent),
        DBPrivacyType.INVITING,
        _entityConfig.getDefaultInvitingRuleAuthNames(entityType),
        inheritSettings.contains(EntityInheritValue.INVITE_SETTING));

    final ImmutableSet<String> newsletterSettig = inheritPrivacySettings(EntityItem.of(parent),
        DBPrivacyType.NEWSLETTER,
        _entityConfig.getDefaultNewsletterRuleAuthNames(entityType),
        inheritSettings.contains(EntityInheritValue.NEWSLETTER_SETTING));

    privacy.addAll(createPrivacySelection(inviteSetting, DBPrivacyType.INVITING));
    privacy.addAll(createPrivacySelection(newsletterSettig, DBPrivacyType.NEWSLETTER));

    // The explicit privacy list is always non-null here, so createEntity never substitutes the
    // default entity privacies for entities made by this method.
    return createEntity(
        entity, privacy.build(), linkedPrivacy, entityBaseData.getDynamicAttributes(), auth,
        true);
  }

  /**
   * Checks and prepares the entity outside the transaction, then inserts it and everything that
   * belongs to it in a single transaction. The transaction returns a callback instead of the id;
   * afterCommit runs it once doInTransaction has returned, so the update handler and the collected
   * events are only told about an entity whose transaction completed. Any exception inside the
   * transaction body stops the callback from being built, and none of the collected events is
   * fired.
   */
  @Override
  public EntityId createEntity(
      DBEntity entity, ImmutableList<DBPrivacySelection> privacySettings,
      ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettigns,
      ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
      AuthorizationCheckContextWithUserId auth, boolean sendNotifications) {

    EntityType entityType = entity.getType();
    // The type must be configured, activated and creatable by this user before anything else is
    // examined.
    checkEntityTypeAllowed(auth, entityType);

    // Setting a default tab at creation needs the tab-settings permission on a pseudo item of the
    // type, because the entity does not exist yet.
    if (entity.getDefaultTab() != null
        && !auth.may(new PseudoEntityItem(entityType), StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS)) {
      throw new PermissionDeniedException(
          "You are not allowed to set a default entity tab for this entity");
    }

    // Throws on invalid data and sanitizes the description before the default description is
    // filled in.
    checkEntityBaseData(entity);

    fillDefaultDescription(entity,
        _i18nService.getEntityConstantsByEntityType(entityType, auth.getLocale()));
    transformDataBeforeSave(entity);

    // the server events are collected here and will be fired after the new entity has been
    // finally saved
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

    return _transactionHelper.<AfterCommitCallback<EntityId>>doInTransaction(transactionStatus -> {
      TenantId tenantId = auth.getTenantId();
      entity.setTenantId(tenantId);
      // Parent permissions are checked inside the transaction, after the tenant is set, with an
      // empty ignore set because a new entity has no stored links.
      checkParentEntityAssignmentAllowed(entity.getType(), entity.getLinkedEntityIds(),
          tenantId, Set.of(), auth);
      PersonId admin = auth.getUserId();

      Date nowDate = _clock.nowDate();
      entity.setModifyDate(nowDate);
      entity.setCreateDate(nowDate);

      // The insert assigns the id that every following step keys on.
      _entityDAO.insertEntity(entity);
      EntityId savedId = entity.getId();

      EntityStatus entityStatus = _entityConfig.getDefaultStatusForEntityType(entityType);
      _entityVersionService.createInitialEntityVersion(savedId, admin, entityStatus, eventCollector);

      // The creator becomes the first administrator through the collecting collector, so
      // membership events wait for the afterCommit callback like the others.
      addUserAsAdmin(eventCollector, admin, savedId);
      // Privacy events are given to DummyServerEventCollector.INSTANCE rather than to the
      // collector that is fired later.
      savePrivacySelectedAuthorities(savedId, privacySettings == null ?
              defaultEntityPrivacySettings(entityType) : privacySettings, DummyServerEventCollector.INSTANCE);

      _entityDAO.saveEntityLinkedEntityPrivacy(savedId,
          linkedPrivacySettigns == null ?
          defaultLinkedEntityPrivacySettings(entityType) : linkedPrivacySettigns);

      // Dynamic attributes are validated after the insert, when the entity has its id, and a
      // violation thrown here aborts the transaction body.
      entity.setDynamicAttributes(transform(savedId, dynamicAttributeValues));
      checkDynamicAttributes(auth, entity);
      updateDynamicAttributes(savedId, entityType, entity.getDynamicAttributes());
      // Creates the rows for every component configured for the type and lets the module service
      // create its data, adding the modules' events to the same collector.
      buildMissingComponents(new EntityCompontenConfigCache(), ImmutableMap.of(savedId, entity),
          eventCollector);
      eventCollector
          .add(new EntityCreatedEvent(savedId, admin, entity.getName(), entityType,
              sendNotifications));
      // Built inside the transaction but executed only through afterCommit.
      return () -> {
        // first the notification event for updates is fired
        _updateHandler.onChange(new EntityUpdateEvent(savedId));

        // afterwards we send the events collected through eventCollector
        eventCollector.fireEvents(_eventBus);
        return savedId;
      };
    }).afterCommit();
  }

  /**
   * Rejects unknown types first, then deactivated ones, then users without the create permission
   * for the type, each with its own PermissionDeniedException message.
   */
  private void checkEntityTypeAllowed(final AuthorizationCheckContextWithUserId auth,
      final EntityType type) {
    if (!_entityConfig.getOrderedEntityTypes().contains(type)) {
      throw new PermissionDeniedException("Entity of type " + type + " are not defined");
    }
    if (!_entityConfig.entityTypeActivated(type)) {
      throw new PermissionDeniedException("Entity of type " + type + " are not activated");
    }
    if (!auth.may(Actions.entityCreate(type))) {
      throw new PermissionDeniedException(
          "You are not allowed to create an entity of type " + type.getName());
    }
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
     * Grants the creator administrator rights as part of entity creation, with the new-membership
     * workstream message and email notification turned off, so creating an entity does not
     * announce its creator as a new member.
     */
    private void addUserAsAdmin(
            @Nonnull final CollectingServerEventCollector eventCollector,
            @Nonnull final PersonId admin,
            @Nonnull final EntityId entityId) {
        this._entityAdministrationService.grantMemberToAdmin(
                entityId,
                admin,
                MemberChangeOptions.builder()
                        .setEntityNewMembershipWorkstreamMessage(false)
                        .disableEmailNotification()
                        .setEntityCreation(true)
                        .build(),
                eventCollector);
    }

    /**
     * Creates the entity as the calling user and then, when the intended owner is someone else,
     * hands administration over: the owner becomes administrator and the caller is removed as
     * co-administrator. Both steps run in one outer transaction around createEntity's own
     * transaction call. The person must exist before anything is created.
     */
    @Override
    public EntityId createEntityForDifferentUser(
            final DBEntity entity,
            final PersonId personId,
            final ImmutableList<DBPrivacySelection> privacySettings,
            final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettings,
            final ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
            final AuthorizationCheckContextWithUserId auth,
            final boolean sendNotifications) {
        if (this._personService.getPersonById(personId) == null) {
            throw new PermissionDeniedException("The specified person " + personId + " to create an entity for does not exist");
        }

        return this._transactionHelper.doInTransaction(status -> {
            final var entityId = this.createEntity(entity, privacySettings, linkedPrivacySettings, dynamicAttributeValues, auth, sendNotifications);
            // When creator and owner are the same person, no handover happens.
            if (!Objects.equal(auth.getUserId(), personId)) {
                EntityServiceImpl.LOG.info("Creator {} and admin {} differ. Switch the entity admin.", auth.getUserId(), personId);
                // These checks run against the freshly created entity, on which the caller has
                // just been made administrator by createEntity; a missing right aborts the outer
                // transaction.
                auth.check(entityId, StaticEntityAction.ENTITY_MAKE_ADMIN);
                auth.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
                auth.check(entityId, StaticEntityAction.ENTITY_DELETE_COADMIN);
                final var changeOptions = MemberChangeOptions.builder()
                    .setEntityNewMembershipWorkstreamMessage(false)
                    .setEntityCreation(true)
                    .disableEmailNotification()
                    .build();
                this._entityAdministrationService.grantMemberToAdmin(entityId, personId, changeOptions);
                this._entityAdministrationService.deleteCoAdmins(entityId, ImmutableSet.of(auth.getUserId()));
            } else {
                // When notifications are off, the creator is subscribed to the new entity
                // explicitly.
                if (!sendNotifications) {
                    this._likeService.subscribeToItems(ImmutableSet.of(entityId), auth);
                }
            }
            return entityId;
        });
    }

    /**
     * Plain update with immediate event firing, no member notification mail and sendNotifications
     * set to false on the parent-change event.
     */
    @Override
    public UpdateEntityResponse updateEntity(final AuthorizationCheckContextWithUserId authCtx, final DBEntity entity) {
        return this.updateEntityInternal(authCtx, entity, false, false, new ImmediatelyFiringServerEventCollector(this._eventBus));
    }

    /**
     * Shared update path. The stored entity is loaded first because parent changes, permission
     * checks and the notification mail compare against it. The type may not change. Dynamic
     * attributes are written in their own transaction call before the entity row. Events go to the
     * given collector, so the caller decides whether they fire immediately or after its own
     * transaction.
     */
    @Nonnull
    private UpdateEntityResponse updateEntityInternal(
            @Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull final DBEntity entity,
            final boolean notifyMemberDataChange,
            final boolean sendNotifications,
            @Nonnull final ServerEventCollector eventCollector) {
        final var userId = authCtx.getUserId();
        final var fromDB = this.getByIdNotNull(entity.getId());
        // Maps.uniqueIndex inside rejects a link list that names the same parent twice, so
        // duplicate links fail here before checkEntityBaseData would report them.
        final var changes = this.createInheritanceInformation(fromDB.getLinkedEntities(), entity.getLinkedEntities());
        // Only parents that are newly linked; removed parents are not part of this set.
        final var newParents = this.getDifferingParents(fromDB.getLinkedEntities(), entity.getLinkedEntities());
        this.transformDataBeforeSave(entity);

        final EntityType type = fromDB.getType();
        if (!type.equals(entity.getType())) {
            throw new ServiceException("Changing the entity type during a update is not allowed!");
        }
        // Checked against the stored entity so the title, tab and parent permissions refer to what
        // actually changes.
        this.checkModificationPermissions(fromDB, entity, authCtx);
        final UpdateEntityResponse result = this.checkEntityBaseData(entity);

        this.checkDynamicAttributes(authCtx, entity);
        // Writes the dynamic attributes before the entity row and evicts the entity cache.
        this.updateDynamicAttributes(entity.getId(), type, entity.getDynamicAttributes());

        entity.setModifyDate(this._clock.nowDate());
        this._entityDataService.updateEntity(entity);
        // Tells the update handler and, if the participant limit rose, the event bus, comparing
        // old and new versions of the entity.
        this.notifyEntityUpdate(fromDB, entity);

        // The change mail is only considered when the caller asks for it; updateEntityBaseData
        // passes its caller's flag and updateEntity passes false.
        if (notifyMemberDataChange) {
            this.notifyMembersAboutEntityDataChangedIfNessary(fromDB, entity, this._personService.getPersonById(userId));
        }
        // One event covers added or removed parents and changed admin or member inheritance, and
        // it only fires when at least one of the three changed.
        if (changes._parentsChanged || changes._adminInheritanceChanged || changes._memberInheritanceChanged) {
            eventCollector.add(new EntityParentsChangedByUserEvent(
                    userId,
                    entity,
                    changes._parentsChanged,
                    changes._adminInheritanceChanged,
                    changes._memberInheritanceChanged,
                    newParents,
                    sendNotifications));
        }

        if (!Objects.equal(entity.getName(), fromDB.getName())) {
            eventCollector.add(new EntityNameUpdatedEvent(entity.getId(), entity.getName(), entity.getType()));
        }

        return result;
    }

    /**
     * True when the effective visibility selection, forced options included, contains the
     * authority name "LOGGED_IN".
     */
    @Override
    public boolean visibleForAllPersons(@Nonnull final DBEntity entity) {
        return this.getPrivacySelectedAuthorityNames(EntityItem.of(entity), DBPrivacyType.VISIBILITY).contains("LOGGED_IN");
    }

    /**
     * Checks only the permissions for what actually changes: renaming needs the title permission,
     * choosing a different non-null default tab needs tab settings, and each parent whose link or
     * inheritance flags differ needs modify-parent for that parent's type. The parent actions are
     * checked together in one call on the stored entity. Example: stored links {P1 inheriting
     * admins} and new links {P1 without inheritance, P2} make P1 and P2 both require modify-parent
     * for their types.
     */
    private void checkModificationPermissions(@Nonnull final DBEntity fromDB, @Nonnull final DBEntity toSave,
            @Nonnull final AuthorizationCheckContextWithUserId authCtx) {
        final var entityItem = new EntityItem(fromDB);
        if (!fromDB.getName().equals(toSave.getName())) {
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TITLE);
        }
        final var newDefaultTab = toSave.getDefaultTab();
        if (newDefaultTab != null && !newDefaultTab.equals(fromDB.getDefaultTab())) {
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS);
        }
        final var parentEntityIdsToCheck = EntityServiceImpl.diffLinkedEntities(fromDB, toSave).toSet();
        final var changedParents = this.getByIds(parentEntityIdsToCheck);
        final var actions = ImmutableSet.<Action>builder();
        for (final var id : parentEntityIdsToCheck) {
            // A changed parent id that no longer exists fails here instead of being skipped.
            final var parent = InvalidIdServiceException.check(changedParents.get(id));
            actions.add(Actions.entityModifyParent(parent.getType()));
        }
        authCtx.check(entityItem, actions.build());
    }

    /**
     * Goes through the full updateEntity path, so the title permission and all base-data
     * validation apply to a title-only change.
     */
    @Override
    public void updateTitle(final EntityId entityId, final String newTitle, final AuthorizationCheckContextWithUserId authCtx) {
        final var entity = this.getByIdNotNull(entityId);
        entity.setName(newTitle);
        this.updateEntity(authCtx, entity);
    }

    /**
     * Parent ids whose link differs between the two entities, gathered for three views of the
     * links: all links, links inheriting admins, and links inheriting members. Each view
     * contributes the symmetric difference of its id sets, so an id can appear more than once;
     * callers use toSet or isEmpty. Example: {P1 admins} versus {P1 none, P2} gives P2 from the
     * first view and P1 from the admin view.
     */
    @Nonnull
    private static FluentIterable<EntityId> diffLinkedEntities(@Nullable final DBEntity entity1, @Nullable final DBEntity entity2) {
        final List<DBEntityLink> linkedEntities1 = (entity1 != null ? entity1.getLinkedEntities() : null);
        final List<DBEntityLink> linkedEntities2 = (entity2 != null ? entity2.getLinkedEntities() : null);

        return
                FluentIterable.from(ImmutableList.of(Predicates.<DBEntityLink>alwaysTrue(), DBEntityLink.INHERITS_ADMIN, DBEntityLink.INHERITS_MEMBERS))
                        .transformAndConcat(new NullPermeableFunction<Predicate<DBEntityLink>, Set<EntityId>>() {

                            @Override
                            protected Set<EntityId> applySafe(final Predicate<DBEntityLink> predicate) {
                                // symmetricDifference counts both added and removed ids for each
                                // view.
                                return Sets.symmetricDifference(
                                        EntityServiceImpl.linkedEntitiesToSet(linkedEntities1, predicate),
                                        EntityServiceImpl.linkedEntitiesToSet(linkedEntities2, predicate));
                            }
                        });
    }

    @Nonnull
    private static ImmutableSet<EntityId> linkedEntitiesToSet(
            @Nullable final List<DBEntityLink> linkedEntities,
            @Nonnull final Predicate<DBEntityLink> predicate) {

        // A null entity or a null or empty link list counts as having no parents.
        if (CollectionUtil.isEmpty(linkedEntities)) {
            return ImmutableSet.of();
        }

        return
                FluentIterable.from(linkedEntities)
                        .filter(predicate)
                        .transform(DBEntityLink::getLinkedEntityId)
                        .toSet();
    }

    /**
     * Returns dynamic attribute violations instead of throwing. For an existing entity the
     * submitted base data is merged into a freshly loaded copy; for a new entity it is merged into
     * the submitted entity itself.
     */
    @Override
    public ImmutableSet<JucoConstraintViolation> validateEntityBaseData(
            final EntityBaseData baseData,
            final AuthorizationCheckContextWithUserId authCtx) {

        final DBEntity baseDataEntity = baseData.getEntity();
        final EntityId id = baseDataEntity.getId();
        final DBEntity originalEntity = (id != null ? this.getByIdNotNull(id) : baseDataEntity);

        final DBEntity toValidate = this.enrichEntityWithNewBaseData(originalEntity, baseData);

        return this.validateDynamicAttributes(authCtx, toValidate);
    }

    private void checkDynamicAttributes(
            @Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull final DBEntity entity)
            throws JucoConstraintViolationException {

        // Runs the same validation as validateDynamicAttributes and lets
        // JucoConstraintViolationException.check handle the resulting violations.
        JucoConstraintViolationException.check(this.validateDynamicAttributes(authCtx, entity));
    }

    @Nonnull
    private ImmutableSet<JucoConstraintViolation> validateDynamicAttributes(
            @Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull final DBEntity entity) {

        // Validates with both the Default and the ServerGroup validation groups.
        return this._validator.validate(authCtx, new EntityWithDynamicAttributes(entity), Default.class, ServerGroup.class);
    }

    /**
     * Sends one mail to all members with member rights when the location or the duration changed
     * and the type's config turns notification on for that kind of change. Nothing is sent when
     * both the old and the new entity lie entirely in the past. The subject and body are resolved
     * per recipient locale through the resolver passed to the notification service.
     */
    private void notifyMembersAboutEntityDataChangedIfNessary(final DBEntity oldEntity, final DBEntity newEntity, final DBPerson triggeringUser) {

        /* if a entity is located in the past, no one cares about any data changes.
         * No mail will be sent
         */
        if (this.isEntityInThePast(newEntity) && this.isEntityInThePast(oldEntity)) {
            return;
        }

        // Locations are compared trimmed and lower-cased, with null shown as "---", so " Room A"
        // and "room a" count as unchanged.
        final String oldLocation = (oldEntity.getLocation() == null ? "---" : oldEntity.getLocation().trim().toLowerCase());
        final String newLocation = (newEntity.getLocation() == null ? "---" : newEntity.getLocation().trim().toLowerCase());
        final boolean isLocationChanged = !Objects.equal(oldLocation, newLocation);
        // A change in time zone alone also counts as a duration change.
        final boolean isDurationChanged =
                !(Objects.equal(oldEntity.getStartAt(), newEntity.getStartAt()) && Objects.equal(oldEntity.getEndAt(), newEntity.getEndAt())
                        && Objects.equal(oldEntity.getTimeZone(), newEntity.getTimeZone()));

        if ((this._entityConfig.notifyMemberOnLocationChangeActivated(newEntity.getType()) && isLocationChanged)
                || (this._entityConfig.notifyMemberOnDurationTimeChangeActivated(newEntity.getType()) && isDurationChanged)) {
            final var receivers = ImmutableSet.<PersonId>builder();
            // collect all receiver
            final var allEntityMembers = this._entityMemberService.getEntityMembersByEntityId(newEntity.getId());
            for (final EntityMember member : allEntityMembers) {
                if (EntityMemberUtil.hasMemberRights(member)) {
                    receivers.add(member.getPersonId());
                }
            }

            final MailTemplateContext context = new MailTemplateContext();
            this._entityNotificationService.sendMembersNotifyMail(context, triggeringUser, newEntity, receivers.build(),
                    MailType.ENTITY_DATA_CHANGED, new EntityMemberNotificationService.MailI18nResolver() {

                        @Override
                        public String getSubject(final String locale) {
                            // The subject names the entity by its name before the update.
                            return EntityServiceImpl.this._i18nService.getEntityMailsByEntityType(oldEntity.getType(), locale)
                                    .mailSubjectEntityDataChanged(oldEntity.getName());
                        }

                        @Override
                        public void addI18nDependedContextAttribute(final String locale, final MailTemplateContext ctx) {
                            final EntityConstants entityConstants = EntityServiceImpl.this._i18nService.getEntityConstantsByEntityType(newEntity.getType(),
                                    locale);
                            // Only the parts that changed are written into the old and new data
                            // texts of the mail.
                            final StringBuffer oldData = new StringBuffer();
                            final StringBuffer newData = new StringBuffer();
                            if (isLocationChanged) {
                                oldData.append(entityConstants.location()).append(": ").append(oldLocation).append("\n");
                                newData.append(entityConstants.location()).append(": ").append(newLocation).append("\n");
                            }
                            if (isDurationChanged) {
                                oldData.append(entityConstants.duration()).append(": ").append(EntityServiceImpl.this.getLocalizedDurationString(oldEntity, locale))
                                        .append("\n");
                                newData.append(entityConstants.duration()).append(": ").append(EntityServiceImpl.this.getLocalizedDurationString(newEntity, locale))
                                        .append("\n");
                            }
                            ctx.put(GlobalMailTemplateKeys.ENTITY_OLD_DATA, oldData.toString());
                            ctx.put(GlobalMailTemplateKeys.ENTITY_NEW_DATA, newData.toString());
                        }
                    });

        }
    }

    /**
     * Returns null unless both start and end are set. The entity's time zone is only passed to the
     * formatter when the type's duration option is WITH_TIME_ZONE.
     */
    @Override
    public String getLocalizedDurationString(final DBEntity entity, final String locale) {
        final var startDate = entity.getStartAt();
        final var endDate = entity.getEndAt();
        if (startDate != null && endDate != null) {
            final boolean hasTimeZone = (this._entityConfig.getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.WITH_TIME_ZONE);
            final TimeZone timeZone = (hasTimeZone) ? entity.getTimeZone() : null;
            return Dates.formatDuration(this._i18nService.dateFormatter(locale), startDate, endDate, timeZone);
        }

        return null;
    }

    @Override
    public EntityInfo getInfoById(final EntityId id, final AuthorizationCheckContextWithLocale authorizationContext) {
        // Null when the entity does not exist; a placeholder when the caller may not read it.
        return this.getInfoMapByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }

    /**
     * Null or empty ids give an empty map without touching the store; ids that do not exist are
     * missing from the result.
     */
    @Override
    public ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableMap.of();
        }
        return this.createInfos(this.getByIds(ids).values(), authorizationContext);
    }

    @Override
    public ImmutableList<EntityInfo> getInfosByIdsOrdered(final Iterable<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        final var idSet = ImmutableSet.copyOf(ids);
        final var result = this.getInfosByIdSet(idSet, authorizationContext);
        // Orders the infos by the position of their id in the input, after duplicates were removed
        // keeping the first occurrence. Example: input [B, A, B] gives the order B, A. Ids that do
        // not exist are left out, so explicit ordering only ever sees known ids.
        return Ordering.explicit(idSet.asList())
                .onResultOf(Identifiables.toId())
                .immutableSortedCopy(result);
    }

    @Nonnull
    private Iterable<EntityInfo> getInfosByIdSet(@Nullable final Set<EntityId> ids, @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableList.of();
        } else {
            return this.createInfos(this.getByIds(ids).values(), authorizationContext).values();
        }
    }

    @Override
    public EntityBadge getBadgeById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        return this.getBadgesByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }

  /**
   * All parents of all requested entities are turned into infos in one batch and passed to
   * createBadges, which fills each badge's parent teasers from that map.
   */
  @Override
  public ImmutableMap<EntityId, EntityBadge> getBadgesByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithUserId authorizationContext) {
    final Map<EntityId, DBEntity> entities = getByIds(ids);
    final Set<EntityId> parentIds = Sets.newHashSet();
    entities.values().forEach(e -> parentIds.addAll(e.getLinkedEntityIds()));
    final Map<EntityId, EntityInfo> parentTeasers = getInfoMapByIds(parentIds, authorizationContext);
    return createBadges(entities.values(), parentTeasers, authorizationContext);
  }

  @Override
  public EntityStatistics getStatisticsById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
    // Read permission is checked before any counts are fetched.
    authorizationContext.check(id, StaticEntityAction.ENTITY_READ_DETAILS);
    final int entityViews = _analyticsService.getItemViews(id);
    final int directSubscribers = _likeService.getDirectSubscribersCount(id);
    return new EntityStatistics(entityViews, directSubscribers);
  }

  @Override
  public boolean isEntityComponentVisible(final EntityId entityId, final ComponentType componentType) {
    // Going through getComponentsByEntity may create missing configured components as a side
    // effect.
    final DBEntityComponent entityComponent = getComponentsByEntity(getByIdNotNull(entityId)).get(componentType);
    return entityComponent != null && entityComponent.isVisible();
  }

  @Override
  public Map<ComponentType, DBEntityComponent> getComponentsByEntity(final DBEntity entity) {
    // The table row for the entity holds only the component types configured for its type.
    return getComponentsByEntities(ImmutableMap.of(entity.getId(), entity)).row(entity.getId());
  }

  /**
   * Creates any configured component that the stored entities lack, fires the events from that
   * creation, and returns only components whose type is still configured for their entity's type.
   * One config holder is shared between the two steps so they see the same configuration.
   */
  @Override
  public ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntities(final Map<EntityId, DBEntity> entities) {
    final EntityCompontenConfigCache entityComponentConfig = new EntityCompontenConfigCache();

    final CollectingServerEventCollector collector = new CollectingServerEventCollector();

    // Configured components missing in the DB are created first; the events collected while the
    // modules create their data are fired afterwards.
    final ImmutableTable<EntityId, ComponentType, DBEntityComponent> finalComponents = //
        buildMissingComponents(entityComponentConfig, entities, collector);
    collector.fireEvents(_eventBus);
    return buildComponentsByEntities(entities.values(), entityComponentConfig, finalComponents);
  }

  /**
   * Finds configured components that have no stored row, inserts them in one transaction and lets
   * the module service create module data for each new component type. When something was added
   * the table is read again, so the result includes the new rows; otherwise the first read is
   * returned unchanged.
   */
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
          // Every missing component is built with the defaults from the type's configuration.
          missingComponentBuilder.add(createDefaultEntityComponent(entity, configuredComponent.getValue(), configuredComponent.getKey()));
        }
      }
    }
    final ImmutableSet<DBEntityComponent> missingComponents = missingComponentBuilder.build();
    if (missingComponents.isEmpty()) {
      return components;
    }

    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        _entityDAO.addComponentToEntities(missingComponents);

        final ImmutableListMultimap.Builder<ComponentType, DBEntity> entitiesPerType = ImmutableListMultimap.builder();
        for (final DBEntityComponent component : missingComponents) {
          // A component's parent id is the entity id, so this groups the affected entities by the
          // component type that was added to them.
          entitiesPerType.put(component.getComponentType(), entities.get(component.getParentId()));
        }

        _moduleService.create(entitiesPerType.build(), collector);
      }
    });
    return _entityDAO.getComponentsByEntityIds(entities.keySet());
  }

  /**
   * Keeps only components whose type is configured for their entity's type, dropping stored
   * components for types no longer configured. Missing configured types are logged as errors and
   * are not added here.
   */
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
      if (!result.keySet().containsAll(componentTypeSet)) {
        LOG.error("Not all modules can be loaded! Id:{}, Type:{}, Missing Modules: {}", entityId, entityType,
                  Sets.filter(componentTypeSet, Predicates.not(Predicates.in(result.keySet()))));
      }
      for (final DBEntityComponent component : result.values()) {
        final ComponentType componentType = component.getComponentType();
        if (componentTypeSet.contains(componentType)) {
          resultBuilder.put(component.getParentId(), componentType, component);
        }
      }
    }
    return resultBuilder.build();
  }

  /**
   * Default stored form of a configured component: position, order and visibility come from the
   * config, pre-selected options become the roles it is open for, and the available options become
   * authority models. The customized title is null.
   */
  @Nonnull
  private DBEntityComponent createDefaultEntityComponent(@Nonnull final DBEntity entity, @Nonnull final EntityTypeAllowedComponent configuredComponent,
                                                        @Nonnull final ComponentType componentType) {
    @Nonnull
    final ImmutableSet<String> defaultRoles = configuredComponent.getOptions().getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED);
    return new DBEntityComponent(entity.getId(), componentType, configuredComponent.getPosition(), configuredComponent.getDefaultOrder(),
        configuredComponent.isDefaultVisible(), defaultRoles, configuredComponent.getOptionsAsAuthorityModels().asList(), null);
  }

  /**
   * Reads the component layout for a type from the config file. Only components that have options
   * for the ENTITY_WRITE right at the type and component path are included, and order counts only
   * those. Example: positions listing X, Y and Z where Y has no such options give X order 0 and Z
   * order 1. A component type must appear at most once, because ImmutableMap.Builder.build rejects
   * duplicate keys.
   */
  @Nonnull
  private ImmutableMap<ComponentType, EntityTypeAllowedComponent> getEntityComponentConfig(final EntityType entityType) {
    ConfFile configFile;
    try {
      configFile = _configFileService.getConfigFile();

      final ListMultimap<ComponentPosition, ConfComponentType> positions = configFile.getComponentPosition(Path.builder().add(entityType).build());
      final ImmutableMap.Builder<ComponentType, EntityTypeAllowedComponent> result = ImmutableMap.builder();
      int order = 0;
      for (final Map.Entry<ComponentPosition, ConfComponentType> entry : positions.entries()) {
        final ConfComponentType t = entry.getValue();
        final ComponentType componentType = t.getComponentType();
        final ConfOptionsFor options = configFile.getConfOption(Path.builder().add(entityType).add(componentType).add(StaticRight.ENTITY_WRITE).build());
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
      // Config evaluation errors are logged and rethrown as ServiceException.
      throw new ServiceException(e);
    }
  }

  /**
   * Visible components of a readable entity together with their module data. A component is kept
   * when its module returns no data object or one that has data; a component whose module throws
   * InvalidIDException is logged and left out.
   */
  @Override
  public ImmutableMap<ComponentType, ComponentModel> getVisibleComponentsByEntity(final EntityItem entity, final SearchAuthorizationCheckContext authorizationContext) {
    final Collection<ComponentPositionConfig> allowedComponents = getAllowedComponentsByEntity(entity, authorizationContext).values();
    final Iterable<ComponentPositionConfig> visibleComponents = Iterables.filter(allowedComponents, ComponentPositionConfig.IS_VISIBLE);
    final ImmutableMap.Builder<ComponentType, ComponentModel> result = ImmutableMap.builder();
    for (final ComponentPositionConfig c : visibleComponents) {
      try {
        final ModuleData correspondingModuleData = _moduleService.getModule(authorizationContext, entity, c.getType());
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

  /**
   * Requires read permission, then pairs each stored component with the authority models its
   * config allows. The result is a lazy view from Maps.transformValues, so the function runs again
   * on each access. The config lookup cannot be null because getComponentsByEntity only returns
   * configured component types.
   */
  @Override
  public Map<ComponentType, ComponentPositionConfig> getAllowedComponentsByEntity(final EntityItem item, final AuthorizationCheckContext authorizationContext) {
    authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);
    final DBEntity entity = item.getEntity();
    final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());
    final Map<ComponentType, DBEntityComponent> componentsByEntity = getComponentsByEntity(entity);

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

  /**
   * Parent search whose predicates depend on the requested depth: every parent, or only parents
   * reached over links that inherit admins or members.
   */
  @Override
  public Iterator<ObjectWithDepth<DBEntity>> getAllParents(final EntityId id, final boolean includeStartPointInResult, final boolean skipDuplicates,
      final EntityService.SearchDepth searchDepth) {
    return searchParentsWithDepth(id, new ParentSearchPredicates(id, searchDepth, includeStartPointInResult), skipDuplicates);
  }

  @Override
  public Iterator<DBEntity> searchParents(final EntityId start, final EntityService.SearchPredicates searchPredicates) {
    return searchParents(Collections.singletonList(start), searchPredicates);
  }

  /**
   * Same breadth-first search as searchParentsWithDepth, with each depth wrapper unwrapped to its
   * entity.
   */
  @Override
  public Iterator<DBEntity> searchParents(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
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
    // Overloads without the flag skip entities already visited.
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

  /**
   * Saves component positions and settings for an entity whose settings tab the caller may modify.
   * For each submitted component, visibility comes from the request only with the enable
   * permission, and position and order only with the move permission; otherwise the stored values
   * are kept. Forced roles are always added to the roles it is open for. The stored components are
   * loaded lazily, only if a permission is missing. One change event is posted if at least one
   * component was written.
   */
  @Override
  public void setEntityComponentPositions(final EntityId entityId, final Iterable<ComponentPositionConfig> positions,
      final AuthorizationCheckContext authorizationContext) {
    final DBEntity entity = getByIdNotNull(entityId);
    final EntityItem entityItem = new EntityItem(entity);
    authorizationContext.check(entityItem, Actions.entityModifyTab(TabNameForConfiguration.SETTINGS));

    final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());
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
      final Sets.SetView<String> missing = Sets.difference(forcedByConfig, openFor);
      // Submitting a component without its forced roles is only logged; the union below adds them
      // back.
      if (!missing.isEmpty()) {
        LOG.warn("MISSING FORCED-ROLE\n" + "Someone tried to save Component-Privacy for {} of type {} without the required roles {}", entity.getId(), p.getType(),
                 missing);
      }
      // Example: without the enable permission but with move, visibility comes from the stored
      // component while position and order come from the request.
      final ComponentPositionConfig visibilitySource = existingOrNew(mayEnable, components, p);
      final ComponentPositionConfig moveSource = existingOrNew(mayMove, components, p);
      final DBEntityComponent dbc = new DBEntityComponent(entity.getId(), p.getType(), moveSource.getPosition(), moveSource.getOrder(),
          visibilitySource.isVisible(), Sets.union(openFor, forcedByConfig), Lists.<AuthorityModel> newArrayList(), p.getCustomizedTitle());
      _entityDataService.updateComponentPosition(dbc);
      didUpdate = true;
    }
    if (didUpdate) {
      _eventBus.post(new EntityComponentPositionsChangedEvent(entityId));
    }
  }

  /**
   * Uses the requested config when the permission is present; otherwise the stored config for the
   * same component type, or the request again when nothing is stored for it.
   */
  @Nonnull
  private static ComponentPositionConfig existingOrNew(final boolean may,
      @Nonnull final LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>> components, @Nonnull final ComponentPositionConfig p) {
    if (may) {
      return p;
    }
    final ComponentPositionConfig result = components.get().get(p.getType());
    return ((result != null) ? result : p);
  }

  /**
   * Interprets the date in the given time zone, or the default time zone from settings when none
   * is given, and compares it with the current system time.
   */
  private boolean beforeNow(@Nonnull final DateWithoutTimezone date, @Nullable final TimeZone timeZone) {
    final Date withTimeZone =
        DateUtil.getServerDate(date, (timeZone != null) ? timeZone : _settings.getDefaultTimeZone());
    return withTimeZone.before(new Date());
  }

    /**
     * False when there is no end date or the type's duration option is OFF; otherwise true once
     * the end lies before now in the entity's time zone.
     */
    @Override
    public boolean isEntityInThePast(final DBEntity entity) {

        final DateWithoutTimezone endAt = entity.getEndAt();

        return endAt != null && _entityConfig.getDurationTimeOption(entity.getType()) != EntityDurationTimeOption.OFF
                && beforeNow(endAt, entity.getTimeZone());
    }

    /**
     * Same rule as isEntityInThePast, using the closing date and the type's closing-date switch.
     */
    @Override
    public boolean isEntityClosed(final DBEntity entity) {

        final DateWithoutTimezone closingDate = entity.getClosingDate();

        return closingDate != null && _entityConfig.closingDateActivated(entity.getType())
                && beforeNow(closingDate, entity.getTimeZone());
    }

    /**
     * Reads the stored linked-entity privacies for all entities in one call and completes each
     * entity's list with fillPrivacyWithAvailableAuthorityNames. Entities without stored rows
     * still get a row for every allowed child type, and the result keeps the iteration order of
     * the input map.
     */
    @Override
    public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacies(
            final Map<EntityId, DBEntity> entities) {
        final ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> result = _entityDataService.getEntityLinkedEntityPrivacyByIds(entities.keySet());

        ImmutableListMultimap.Builder<EntityId, DBEntityLinkedEntityPrivacy> b = ImmutableListMultimap.builder();
        for (Map.Entry<EntityId, DBEntity> entry : entities.entrySet()) {
            b.putAll(entry.getKey(), fillPrivacyWithAvailableAuthorityNames(entry.getValue(), result.get(entry.getKey())));
        }
        return b.build();
    }

    @Override
    public ImmutableSet<EntityId> getEntityIdsByType(final EntityType type) {
        final ImmutableSet<EntityId> entityIds = _entityDAO.getEntityIdsByType(type);

        return entityIds;
    }

    /**
     * Liefert die IDs aller Entities, die direkte Kinder der Entity mit der übergebenen ID sind.
     *
     * @param id ID der Parent-Entity
     * @return Alle direkten Kinder.
     */
    @Override
    public ImmutableSet<EntityId> getDirectChildEntityIds(final EntityId id) {
        final ImmutableSet<EntityId> childIds = _entityDAO.getChildEntityIds(id);

        return childIds;
    }

    /**
     * Liefert die Links zu allen Entities, die direkte Kinder der Entities mit den übergebenen IDs sind.
     *
     * @param parentIds IDs der Parent-Entities
     * @return Alle direkten Kinder, gruppiert nach Parent-ID.
     */
    @Override
    public ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(final Set<EntityId> parentIds) {
        final ImmutableListMultimap<EntityId, DBEntityLink> childIds = _entityDAO.getDirectChildEntities(parentIds);

        return childIds;
    }

    /**
     * Liefert Meta-Informationen zu Entities basierend auf den übergebenen EntityTypes.
     *
     * @param types                Die gewünschten EntityTypes.
     * @param authorizationContext Wer fragt an?
     * @return Meta-Informationen zu den Entities.
     */
    @Override
    public ListAndCount<EntityInfo> getEntityInfoForTypes(final ImmutableSet<EntityType> types,
                                                          final int offset,
                                                          final int count,
                                                          final SearchAuthorizationCheckContext authorizationContext) {
        // Each entity type is turned into its search filter type.
        final ImmutableSet<FilterType> filterTypes = FluentIterable.from(types).transform(FilterTypes.GET_BY_TYPE).toSet();
        // Runs a platform-wide alphabetical search with no query text and no facets, paged by
        // offset and count.
        final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(
                null,
                filterTypes,
                SortType.ALPHABETICAL,
                SearchContextModel.create(SearchContext.ENTIRE_PLATFORM, null),
                null,
                StaticSearchFacetParameters.NO_FACETS,
                offset,
                count,
                authorizationContext);
        final ImmutableList<FederatedSearchResultEntry> results = searchResult.getResults();

        ImmutableList.Builder<EntityInfo> resultBuilder = ImmutableList.builder();
        for (FederatedSearchResultEntry result : results) {
            EntityInfo info = result.invite(new JucoOnlySearchResultVisitor<EntityInfo>() {
                @Override
                public EntityInfo visitSearchResultBadgeModel(final SearchResultBadgeModel<?, ?> badge) {
                    // Only entity badges become infos; the visitor returns null for every other
                    // kind of result.
                    return badge.visit(new BadgeModelToEntityInfoVisitor());
                }

            });

            if (info != null) {
                resultBuilder.add(info);
            }
        }

        // The count is the search's total number of results, while the list holds only the entity
        // results of the requested page.
        return new ListAndCount<>(searchResult.getNumberOfResults(), resultBuilder.build());
    }

    /**
     * Always reports the entity as changed; also reports a parent change when links or inheritance
     * flags differ. The participant-limit event fires when the limit rises or changes from a value
     * of zero or more to -1. Traces: 10 to 20 fires, 10 to -1 fires, -1 to 5 fires because 5 is
     * greater than -1, and -1 to -1 does not.
     */
    private void notifyEntityUpdate(final @Nonnull DBEntity oldEntity, final @Nonnull DBEntity newEntity) {
        _updateHandler.onChange(new EntityUpdateEvent(newEntity.getId()));

        if (!diffLinkedEntities(oldEntity, newEntity).isEmpty()) {
            _updateHandler.onChange(new EntityParentUpdateEvent(newEntity.getId()));
        }

        final int newLimit = newEntity.getParticipantLimit();
        final int oldLimit = oldEntity.getParticipantLimit();
        if (newLimit > oldLimit || (newLimit == -1) && oldLimit >= 0) {
            _eventBus.post(new EntityParticipantLimitIncreasedEvent(newEntity.getId()));
        }
    }

    private void updateEntityModifyDate(final @Nullable EntityId id, final boolean skipForReleaseProcess) {
        updateEntityModifyDate(id, _clock.now(), skipForReleaseProcess);
    }

    /**
     * Moves the stored modify date forward only. Example: stored 10:00 and new 09:55 leaves the
     * date and fires nothing. A null id, an unknown entity, or a type with a mandatory release
     * process when the skip flag is set all return without changes.
     */
    private void updateEntityModifyDate(final @Nullable EntityId id, final @Nonnull DateTime newModifyDate, final boolean skipForReleaseProcess) {
        // Stores the new modify date of the given entity, if it is later, and fires an EntityUpdateModifyDateEvent.
        if (id == null) { return; }

        final DBEntity entity = getById(id);
        if (entity == null) { return; }

        if (skipForReleaseProcess && _entityConfig.releaseProcessMandatory(entity.getType())) { return; }

        if (newModifyDate.isAfter(new DateTime(entity.getModifyDate()))) {
            _entityDataService.updateEntityModifyDate(id, newModifyDate);
            _updateHandler.onChange(new EntityUpdateModifyDateEvent(id));
        }
    }

    /**
     * Resolves the item's parent entity and updates its modify date; an unknown item is logged and
     * skipped.
     */
    private void updateEntityModifyDateByChildId(final @Nonnull ItemId childId, final boolean skipForReleaseProcess) {
        // Update the modify date of the parent entity of the given
        // child id.
        try {
            updateEntityModifyDate(_itemService.getParentEntityId(_itemService.getByIdNonNull(childId)), skipForReleaseProcess);
        } catch (InvalidIDException ex) {
            // This should never happen; skip updating the modify date instead of throwing.
            LOG.warn("Got unexpected InvalidIdException during updating entity modify date. "
                    + "We will skip updating modify date!", ex);
        }
    }

    /**
     * Update the modify date of the parent entity, if the microblog posting
     * was posted to a child object of the entity.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onMicroblogPostingSaved(final @Nonnull MicroblogPostingPublishedEvent e) {
        // The workstream message is the child item whose parent entity is updated.
        updateEntityModifyDateByChildId(e.getWorkstreamMessageId(), false);
    }

    /**
     * Update the modify date of the parent Entity, if an image is created in a
     * module of the entity.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onImageCreated(final @Nonnull ImageCreatedEvent e) {
        final DBAlbum album = e.getAlbum();
        // Only albums that are modules and whose parent is an entity move that entity's modify
        // date.
        if (album.isModule() && ItemType.ENTITY.equals(album.getParentId().getType())) {
            updateEntityModifyDate(new EntityId(album.getParentId().getId()), false);
        }
    }

    /**
     * Update the modify date of the parent entity, when documents are deleted.
     * Skipped if the release process is mandatory for the entity's type.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onDocumentsDeleted(final @Nonnull DriveDocumentsDeletedEvent e) {
        // One timestamp for all deleted documents, so every affected entity gets the same modify
        // date.
        DateTime now = _clock.now();

        e.getDocumentIds().stream()
                .map(this::getParentEntityIdOrNull)
                .filter(java.util.Objects::nonNull)
                .distinct() //For Deletion of multiple documents of a single entity this avoid multiple updates of the same entity
                .forEach(entityId -> updateEntityModifyDate(entityId, now, true));
    }

    private @CheckForNull EntityId getParentEntityIdOrNull(final @Nonnull DriveDocumentId documentId) {
        // Documents without a parent entity map to null and are filtered out by the stream above.
        try {
            return _itemService.getParentEntityId(documentId);
        } catch (InvalidIDException ex) {
            // no parent entity found, so no modify date update
            return null;
        }
    }

    /**
     * Update the modify date of the parent entity, if a document was changed.
     * Skipped if the release process is mandatory for the entity's type.
     * Use the document change date as the new modify date, and not the current clock time.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onDocumentUpdated(DriveDocumentUpdatedEvent e) {
        try {
            EntityId parentEntityId = _itemService.getParentEntityId(e.getDocumentId());
            // If the document's change date is not after the stored modify date, nothing changes.
            updateEntityModifyDate(parentEntityId, e.getDocumentChangeDate(), true);
        } catch (InvalidIDException ex) {
            // no parent entity found, so no modify date update
        }
    }

    /**
     * Update the modify date of the entity, if a major version is published.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionPublished(final @Nonnull EntityVersionPublishedEvent e) {
        // Only major versions move the modify date.
        if (EntityVersionType.MAJOR.equals(e.getVersion().getVersionType())) {
            updateEntityModifyDate(e.getVersion().getEntityId(), false);
        }
    }

    /**
     * Update the modify date of the entity, if a version got the published status.
     * Skipped if the release process is mandatory for the entity's type.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionStatusUpdated(final @Nonnull EntityVersionStatusUpdateEvent event) {
        final EntityId entityId = event.getVersion().getEntityId();

        // Only status changes into a published status count, and types with a mandatory release
        // process are skipped.
        if(event.getVersion().getStatus().isPublished()) {
            updateEntityModifyDate(entityId, true);
        }
    }

    /**
     * Update the modify date of the parent entity when the raw editor
     * version was created and it is an update.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onRawEditorVersionCreated(final @Nonnull RawEditorVersionCreatedEvent e) {
        final GlobalId parentId = e.getParentId();
        // Only updates, not first versions, and only when the parent is an entity.
        if (e.isUpdate() && parentId instanceof EntityId) {
            updateEntityModifyDate((EntityId) parentId, false);
        }
    }


    /**
     * Update the modify date of the parent entity, when a comment is created.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onCommentCreated(final @Nonnull CommentCreatedEvent e) {
        updateEntityModifyDateByChildId(e.getComment().getParentId(), false);
    }

    /**
     * Update the modify date of the parent entity when a wikiVersion changes.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onNewWikiVersion(final @Nonnull NewWikiVersionEvent e) {
        updateEntityModifyDate(e.getParentEntityId(), false);
    }

    /**
     * Update the modify date of the parent entity when a MultiWiki modified.
     * Skipped if the release process is mandatory for the entity's type.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onNewMultiWikiVersion(final @Nonnull MultiWikiVersionCreatedEvent e) {
        updateEntityModifyDate(e.getEntityId(), true);
    }

    /**
     * Mark all entities for reindexing, whose searchable person suggest attributes
     * reference the person whose profile changed.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onProfileChanged(final @Nonnull ProfileChangedEvent e) {
        // Looks at all searchable dynamic attributes, keeps those whose input is a person-suggest
        // input, finds entities whose stored values for those attributes equal the changed
        // person's id as a decimal string, and reports them as changed so their data is rebuilt.
        // Example: person id 42 matches stored value "42".
        final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> attributes =
                _entityConfig.getSearchableDynamicAttributes();
        final Set<DynamicAttributeId> profileDependentAttributes = attributes.values().stream()
                .filter(attribute -> attribute != null && attribute.getInput().accept(new Input.InputVisitor<Boolean>() {
                    @Override
                    public Boolean visit(final SelectionInput selectionInput) {
                        return Boolean.FALSE;
                    }

                    @Override
                    public Boolean visit(final TextInput textInput) {
                        return Boolean.FALSE;
                    }

                    @Override
                    public Boolean visit(final TextAreaInput textAreaInput) {
                        return Boolean.FALSE;
                    }

                    @Override
                    public Boolean visit(final PersonSuggestInput suggestInput) {
                        return Boolean.TRUE;
                    }

                    @Override
                    public Boolean visit(final NumberInput numberInput) {
                        return Boolean.FALSE;
                    }

                    @Override
                    public Boolean visit(final ArithmeticOperationInput arithmeticOperationInput) {
                        return Boolean.FALSE;
                    }
                })).map(DynamicAttributeConfig::getId).collect(Collectors.toSet());

        // No person-suggest attributes are searchable, so the DAO lookup is skipped.
        if (profileDependentAttributes.isEmpty()) {
            return;
        }

        final ImmutableSet<EntityId> entitiesToReindex = _entityDynamicAttributeDao.getEntityIdsWithDynamicAttributes(profileDependentAttributes, Set.of(e.getPersonId().idAsLongValue().toString()));

        if (!entitiesToReindex.isEmpty()) {
            _updateHandler.onChanges(entitiesToReindex.stream()
                    .map(EntityUpdateEvent::new)
                    .collect(Collectors.toSet()));
        }
    }

    @Override
    public EntityId getIdByNameAndType(final String entityName, final EntityType entityType) {
        return _entityDAO.getEntityIdByNameAndType(entityName, entityType);
    }

    /**
     * Entities are loaded before the rows are deleted because the logo and icon names are still
     * needed afterwards. The rows are removed at once; file removal, cache eviction and events are
     * registered as a callback on the deletion context.
     */
    @Override
    public void deleteEntitiesAndDependants(final Set<EntityId> entityIds,
                                            final DeletionContext deletionContext) {
        final Map<EntityId, DBEntity> entityMap = getByIds(entityIds);

        _entityDataService.deleteEntities(entityIds);

        deletionContext.attach(() -> {
            entityMap.values().forEach(entity -> {
                final String logo = entity.getLogo();
                if (!StringUtils.isBlank(logo)) {
                    _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), logo);
                }

                final String icon = entity.getIcon();
                if (!StringUtils.isBlank(icon)) {
                    _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), icon);
                }
            });

            _entityDataService.deleteEntityCache(entityIds);
            // Member caches are invalidated by entity id only, since the membership rows may
            // already be gone.
            _entityMemberCacheService.invalidateCacheForDeletedEntities(entityIds);

            // Item-deleted events go straight to the event bus, one per id, and the update handler
            // gets the whole set at once.
            entityIds.forEach(entityId -> _eventBus.post(new ItemDeletedEvent(entityId)));

            final Set<EntityUpdateEvent> entityUpdates =
                    entityIds.stream().map(EntityUpdateEvent::new).collect(Collectors.toSet());
            _updateHandler.onChanges(entityUpdates);
        });

    }

    /**
     * A missing entity returns silently. The deleting person must exist and hold the delete
     * permission, and an entity that still has direct children is refused with an exception
     * listing those children in id order.
     */
    @Override
    public void deleteEntity(final EntityId id,
                             final AuthorizationCheckContextWithUserId authorizationContext) {
        final DBEntity entity = getById(id);

        if (entity == null) {
            return;
        }

        final DBPerson personThatDeletes = _personService.getPersonByIdNotNull(authorizationContext.getUserId());

        authorizationContext.check(new EntityItem(entity), StaticEntityAction.ENTITY_DELETE);

        final ImmutableSet<EntityId> childEntityIds = _entityDAO.getChildEntityIds(id);
        if (!childEntityIds.isEmpty()) {
            throw new DeleteEntityReferenceException(getInfosByIdsOrdered(childEntityIds, authorizationContext));
        }

        // A single deletion fires its events immediately.
        deleteEntities(ImmutableSet.of(entity), personThatDeletes.getId(),
                new ImmediatelyFiringServerEventCollector(_eventBus));
    }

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
    // Types that are configured but not activated.
    final Set<EntityType> deactivatedTypes = Sets.difference(_entityConfig
                                                                     .getOrderedEntityTypes(), _entityConfig.getOrderedActivatedEntityTypes());

    final PersonId deleteBy = new PersonId(-1L);
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

    // Ids are deleted in batches of 1000, each batch loaded with one getByIds call.
    deactivatedTypes.forEach(deactivatedType -> Lists.partition(getEntityIdsByType(deactivatedType)
                                                                       .asList(), 1000)
            .forEach(partition -> deleteEntities(getByIds(ImmutableSet
                                                                  .copyOf(partition)).values(), deleteBy, eventCollector)));

    // All collected deletion events are fired once, after every batch has been processed.
    eventCollector.fireEvents(_eventBus);
  }

  /**
   * Adds the options the config marks as forced for this right to the selected names, selected
   * names first. Example: selected {A} and forced {B} give {A, B} and a warning naming B. The
   * warning is only logged; the forced names are still stored.
   */
  @Nonnull
  private ImmutableSet<String> joinWithForcedAuthorityNamesForRight(
          @Nonnull Collection<String> selectedNames,
          @Nonnull final EntityType type,
          @Nonnull final Right right) {
    // add the forced authorities to the selected ones
    final ConfOptionsFor
            privacyOptionsForRight =
            _entityConfig.getEntityPrivacyOptions(type, right);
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

  /**
   * Lists badges for the entities a person holds roles in, for one entity type. When the type has
   * a mandatory release process, entities whose current version is archived, or that have no
   * current version, are left out. Paging applies to the badge map in its iteration order, and the
   * maximum count is the number of entities after filtering.
   */
  @Override
  public ListAndCount<EntityBadgeWithRole> getBadgesWithRoleByEntityTypeAndPerson(
          final EntityType type, final PersonId personId, final int offset,
          final int limit, final AuthorizationCheckContextWithUserId authorizationContext) {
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
      // Keeps entities whose current version status is not archived; entities without a current
      // version are not in this map and drop out.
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
    final List<EntityBadge> badges = CollectionUtil.subList(
            ImmutableList.copyOf(allBadges.values()), offset, offset + limit);

    final ListAndCount<EntityBadgeWithRole> result = new ListAndCount<>(
            badges.size());
    result.setMaxCount(nonArchivedEntities.size());

    for (final EntityBadge badge : badges) {

      final ImmutableSortedSet<EntityMemberRole> sorted =
              ImmutableSortedSet.copyOf(allRoles.get(badge.getId()));

      // Roles are shown only on visible badges; for others an empty sorted set is attached.
      result.add(new EntityBadgeWithRole(badge, badge.isVisible() ? sorted
              : ImmutableSortedSet.<EntityMemberRole>of()));

    }
    return result;
  }

  /**
   * Finds a path of ids from child to ancestor along parent links. Each visited entity writes its
   * id into the slot for its depth and the child it came from into the slot before, so when the
   * ancestor is found at depth d the list holds d plus 1 ids ending with it. Example: C with
   * parent P and grandparent G gives C at depth 0, then C and P, then P and G, returning [C, P,
   * G]. Null when the ancestor is not found.
   */
  @Override
  public List<EntityId> searchPathFromEntityToEntity(final EntityId childEntityId, final
  EntityId ancestorEntityId) {
    final List<EntityId> path = new ArrayList<EntityId>(100);
    final Iterator<DBEntity>
            search = searchParents(childEntityId, new EntityService.SearchPredicates() {
      @Override
      public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
        // The start entity has depth 0 and no child before it, so only its own slot is written.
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
        // Every entity is expanded, so the search can reach the ancestor along any parent chain.
        return true;
      }
    });

    if (search.hasNext()) {
      return path;
    }
    return null;
  }

  /**
   * Same path recording as searchPathFromEntityToEntity, stopping at the first entity without
   * parent links. The search is breadth first, so the root that is found is one at the smallest
   * depth.
   */
  @Override
  public List<EntityId> searchShortesPathToRootEntity(final EntityId entityId) {
    final List<EntityId> path = new ArrayList<EntityId>(100);
    final Iterator<DBEntity>
            search = searchParents(entityId, new EntityService.SearchPredicates() {
      @Override
      public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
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

        return CollectionUtil.isEmpty(e.getLinkedEntities());
      }

      @Override
      public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
        return true;
      }
    });

    if (search.hasNext()) {
      return path;
    }
    return path;
  }

  /**
   * Requires the modify permission and runs the full base-data validation, which also sanitizes
   * the new description before it is stored. A null description is stored as an empty string, with
   * the current time as modify date. The event goes straight to the bus.
   */
  @Override
  public UpdateEntityResponse updateEntityDescription(
          final AuthorizationCheckContextWithUserId authCtx, final EntityId entityId,
          final String description, final boolean notifySubscriber) throws InvalidIDException {

    final PersonId personId = authCtx.getUserId();
    final DBEntity entity = getByIdNotNull(entityId);

    //check rights
    authCtx.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);

    entity.setDescription(description);
    final UpdateEntityResponse result = checkEntityBaseData(entity);
    _entityDataService.updateEntityDescription(entityId, Strings.nullToEmpty(entity.getDescription()), _clock
                                                                                                              .now());

    // let other services know of the description update
    _eventBus.post(new EntityDescriptionUpdatedEvent(entity, personId, notifySubscriber));

    return result;
  }

  /**
   * Computes the effective authority names per requested privacy type: a configured option counts
   * when it is forced or when its name was stored for that type. Stored names that are no longer
   * configured options are dropped. Example: options {A forced, B, C} with stored {B, X} give {A,
   * B}.
   */
  @Override
  public ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelectedAuthorityNames(
          final EntityItem entityItem, final Set<DBPrivacyType> privacyTypes) {
    final ImmutableSetMultimap.Builder<DBPrivacyType, String>
            result = ImmutableSetMultimap.builder();

    final EntityId id = entityItem.getId();

    final ImmutableList<DBPrivacySelection>
            privacyFromDB =
            _entityDataService.getPrivacySelectedAuthorities(ImmutableSet.of(id)).get(id);

    // Stored selections are grouped by privacy type and reduced to their names.
    final ImmutableSetMultimap<DBPrivacyType, String>
            namesFromDB =
            ImmutableSetMultimap
                    .copyOf(Multimaps
                                    .transformValues(FluentIterable
                                                             .from(privacyFromDB)
                                                             .index(DBPrivacySelection.TO_TYPE),
                                            DBPrivacySelection.TO_NAME));

    for (final DBPrivacyType privacyType : privacyTypes) {
      final Path
              path =
              Path.builder().add(entityItem).add(privacyType.getRight()).build();

      // The options come from the config path of this entity item and the right behind the privacy
      // type.
      final ImmutableCollection<ConfOption>
              options =
              _configFileService.getConfigFile().getConfOption(path).getOptions().values();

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

  /**
   * Replaces the selections of one privacy type with the given names reduced to the options the
   * config allows for that type and right, plus the forced options. No permission is checked.
   * Privacy events are fired after the transaction call returns.
   */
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

    final ImmutableSet<String>
            newVisibility =
            Roles.intersectRoles(visibility, allowedAuthorities);

    final CollectingServerEventCollector
            eventCollector =
            new CollectingServerEventCollector();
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

  /**
   * Merges the submitted base data into a freshly loaded entity, then in one transaction replaces
   * the visibility, joining, join-request, modify-title and entity-edit selections and runs the
   * shared update path with sendNotifications set. Privacy and update events are collected and
   * fired only after the transaction call returns.
   */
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

                    // The five privacy types are applied one after another, each working on the
                    // previous step's list; a null setting leaves that type's stored selections
                    // untouched.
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

    eventCollector.fireEvents(_eventBus);
    return response;
  }

  /**
   * Compares link lists before and after an update. Parents count as changed when the id sets
   * differ. Inheritance of admins or members counts as changed when a kept parent flips the flag,
   * a removed parent had it set, or an added parent sets it. Example: before {P1 admins}, after
   * {P1 none, P2 members} gives all three flags true.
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

    // The loops stop as soon as both inheritance flags are known to have changed, because no later
    // link can change the result.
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


	/**
	 * merges all new base data from the formData into the existing dbEntity and returns the merged entity.
	 *
	 * @param entityToEnrich the entity that is enriched
	 * @param entityBaseData the data to be used for enriching the entity
	 * @return the merged entity
	 */
	@Nonnull
	private DBEntity enrichEntityWithNewBaseData( @Nonnull final DBEntity entityToEnrich,
			@Nonnull final EntityBaseData entityBaseData ) {
		// Copies name, tags, time zone, closing date, start and end, parent links, location,
		// dynamic attributes, participant limit and default tab into the target. Description,
		// logo, icon, type and tenant stay as they were on the target.
		final DBEntity entity = entityBaseData.getEntity();

		// the value of entity.visible() of the existing entity is not modified
		entityToEnrich.setName( entity.getName() );
		entityToEnrich.setTags( entity.getTags() );
		entityToEnrich.setTimeZone( entity.getTimeZone() );
		entityToEnrich.setClosingDate( entity.getClosingDate() );
		entityToEnrich.setStartAt( entity.getStartAt() );
		entityToEnrich.setEndAt( entity.getEndAt() );
		entityToEnrich.setLinkedEntities( entity.getLinkedEntities() );
		entityToEnrich.setLocation( entity.getLocation() );
		// Dynamic attributes come from the base data's edit models and are keyed by the submitted
		// entity's id.
		entityToEnrich.setDynamicAttributes( transform( entity.getId(), entityBaseData.getDynamicAttributes() ) );
		entityToEnrich.setParticipantLimit( entity.getParticipantLimit() );
		entityToEnrich.setDefaultTab( entity.getDefaultTab() );
		return entityToEnrich;
	}

	/**
	 * Turns edit models into client models carrying the given entity id, one per model and in the
	 * same order.
	 */
	@Nonnull
	private ImmutableList<EntityDynamicAttributeClientModel> transform( @Nonnull final EntityId entityId,
			@Nonnull final ImmutableList<DynamicAttributeEditModel> formData ) {
		ImmutableList.Builder<EntityDynamicAttributeClientModel> builder = ImmutableList.builder();
		for ( DynamicAttributeEditModel dynamicAttributeEditModel : formData ) {
			builder.add( new EntityDynamicAttributeClientModel( entityId, dynamicAttributeEditModel.getId(),
					dynamicAttributeEditModel.getValues() ) );
		}
		return builder.build();
	}

	/**
	 * Deletes the entity's stored values for the attributes configured for its type and inserts
	 * the given values, inside a transaction call. Stored values of attribute ids not configured
	 * for the type are left as they are. The entity cache is evicted afterwards so the next read
	 * recomputes the attributes.
	 */
	private void updateDynamicAttributes( @Nonnull final EntityId entityId, @Nonnull final EntityType entityType,
			@Nonnull final ImmutableList<? extends IEntityDynamicAttribute> attributes ) {
		final ImmutableSet<DynamicAttributeId> configuredIds =
				FluentIterable.from( _entityConfig.getDynamicAttributesForType( entityType ) )
						.transform( Identifiables.toId() ).toSet();
		_transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult( final TransactionStatus status ) {
				// When the transaction is already marked rollback-only, the delete and insert are
				// skipped.
				if ( status.isRollbackOnly() == false ) {
					_entityDynamicAttributeDao.deleteAttributesForEntity( entityId, configuredIds );
					_entityDynamicAttributeDao
							.insertAttributes( Lists.transform( attributes, EntityDynamicAttribute.FROM_INTERFACE ) );
				}
			}
		} );
		_entityDataService.deleteEntityCache( ImmutableSet.of( entityId ) );
	}

	/**
	 * Returns only the parent ids that were added; removed parents are ignored. Example: old {P1,
	 * P2} and new {P2, P3} give {P3}. Null lists count as empty.
	 */
	@Nonnull
	private ImmutableSet<EntityId> getDifferingParents( @Nullable final List<DBEntityLink> oldParentList,
			@Nullable final List<DBEntityLink> newParentList ) {
		final ImmutableSet<EntityId> oldParentIds = ( oldParentList != null )
				? FluentIterable.from( oldParentList ).transform( ENTITY_LINK_TO_ENTITY_ID ).toSet() : ImmutableSet
				.of();
		final ImmutableSet<EntityId> newParentIds = ( newParentList != null )
				? FluentIterable.from( newParentList ).transform( ENTITY_LINK_TO_ENTITY_ID ).toSet() : ImmutableSet
				.of();
		return Sets.difference( newParentIds, oldParentIds ).immutableCopy();
	}

	/**
	 * Reads the entity's stored selections, lets the command build the new full list from them,
	 * and saves that list through the public method below.
	 */
	private void savePrivacySelectedAuthorities(
			@Nonnull final EntityId id,
			@Nonnull final PrivacyModifyCommand command,
			@Nonnull final ServerEventCollector eventCollector ) {
		final List<DBPrivacySelection> privacySelectedAuthorities =
				command.execute( _entityDataService.getPrivacySelectedAuthorities( ImmutableSet.of( id ) )
						.get( id ) );
		savePrivacySelectedAuthorities( id, privacySelectedAuthorities, eventCollector );
	}

	/**
	 * Replaces all stored privacy selections of the entity and reports what changed. The effective
	 * names of every privacy type are computed before and after the save, so a change shows up
	 * only if it alters the result of getPrivacySelectedAuthorityNames. A changed visibility is
	 * also given to the update handler, and one privacy-changed event listing all changed types
	 * goes to the collector.
	 */
	@VisibleForTesting
	@Override
	public void savePrivacySelectedAuthorities( final EntityId id, final List<DBPrivacySelection> authorities,
			final ServerEventCollector eventCollector ) {
		final EntityItem entityItem = new EntityItem( getByIdNotNull( id ) );

		final ImmutableSetMultimap<DBPrivacyType, String> oldVisibilities =
				getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );

		// save update
		_entityDataService.saveEntityPrivacies( id, authorities );

		final ImmutableSetMultimap<DBPrivacyType, String> newVisibilities =
				getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );

		final ImmutableSet<DBPrivacyType> changedPrivacies = FluentIterable
				.from( DBPrivacyType.values() )
				.filter( privacyType -> {
					final ImmutableSet<String> oldCollection = oldVisibilities.get( privacyType );
					final ImmutableSet<String> newCollection = newVisibilities.get( privacyType );
					return oldCollection.equals( newCollection ) == false;
				} )
				.toSet();
		if ( changedPrivacies.isEmpty() == false ) {
			if ( changedPrivacies.contains( DBPrivacyType.VISIBILITY ) ) {
				_updateHandler.onChange( new EntityVisibilitiesUpdateEvent( id ) );
			}

			eventCollector.add( new EntityPrivacyChangedEvent( id, changedPrivacies ) );
		}
	}

	/**
	 * Stores the linked-entity privacies, with forced authorities added in place, together with
	 * the inviting and newsletter rules, in one transaction call, and writes the loaded entity
	 * back. The update handler is told afterwards, followed by the collected privacy events.
	 */
	@Override
	public void saveEntityExtendedData( final EntityExtendedData entityExtendedData ) {
		final DBEntity entity = getByIdNotNull( entityExtendedData.getEntityId() );
		final EntityType entityType = entity.getType();
		for ( final DBEntityLinkedEntityPrivacy linkPrivacy : entityExtendedData.getPrivacyData() ) {
			final ImmutableSet<String> storeChangeParents = joinWithForcedAuthorityNamesForRight(
					linkPrivacy.getSelectedAuthorityNames(), entityType, Rights.entityChangeParent( linkPrivacy.getEntityType() ) );
			linkPrivacy.setSelectedAuthorityNames( storeChangeParents );
		}

		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

		_transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult( final TransactionStatus transactionstatus ) {

				// save entity linked entity privacy
				_entityDAO.saveEntityLinkedEntityPrivacy( entity.getId(),
						entityExtendedData.getPrivacyData() );

				savePrivacySelectedAuthorities( entity.getId(),
						new PrivacyModifyCommand() {
							@Override
							public ImmutableList<DBPrivacySelection> execute(
									final ImmutableList<DBPrivacySelection> selectedPrivacies ) {
								// The two rule types are distinct keys, so the HashMap's iteration
								// order does not affect the result.
								final Map<DBPrivacyType, Collection<String>> newSettings = new HashMap<>( 3 );
								newSettings.put( DBPrivacyType.INVITING,
										entityExtendedData.getInvitingRule() );
								newSettings.put( DBPrivacyType.NEWSLETTER,
										entityExtendedData.getNewsletterRule() );

								return setPrivacySettingsForType(
										selectedPrivacies, newSettings, entityType );
							}
						}, eventCollector );

				_entityDataService.updateEntity( entity );
			}
		} );

		_updateHandler.onChange( new EntityUpdateEvent( entity.getId() ) );
		eventCollector.fireEvents( _eventBus );
	}

	/**
	 * The current time moved by the given number of hours, with minutes and seconds set to zero.
	 * Example: 14:37 with offset 1 gives 15:00.
	 */
	@Nonnull
	private static DateWithoutTimezone getFullHourDateFromNow( final int houroffset ) {
		final Calendar result = Calendar.getInstance();
		result.set( Calendar.HOUR, result.get( Calendar.HOUR ) + houroffset );
		result.set( Calendar.MINUTE, 0 );
		result.set( Calendar.SECOND, 0 );
		return new DateWithoutTimezone( result.getTime() );
	}

	/**
	 * Adds hours through Calendar.add, which carries into the day. Example: 23:30 plus 1 gives
	 * 00:30 on the next day.
	 */
	@Nonnull
	private static Date addHour( @Nonnull final Date date, final int hourToAdd ) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime( date );
		cal.add( Calendar.HOUR_OF_DAY, hourToAdd );
		return cal.getTime();
	}

	/**
	 * Builds an unsaved entity with defaults for a creation form. When the parent can be inherited
	 * from, it is linked without admin or member inheritance, and the type's inherit settings
	 * decide whether visibility, joining and join-request selections are copied from it. Types
	 * with a duration get one hour, starting at the given date or at the next full hour. The
	 * result also carries the tab actions the user may perform and the tabs visible to them.
	 */
	@Override
	public DefaultEntityBaseData defaultNewEntity( final EntityId parentId, final EntityType entityType,
			final String defaultName, final Date defaultDate,
			final AuthorizationCheckContextWithUserId auth ) {
		final boolean canInherit = canInherit( entityType, parentId, auth );
		final DBEntity entity = new DBEntity();
		entity.setName( defaultName );
		entity.setType( entityType );

		final EntityInfo parentTeaser = canInherit ? getInfoById( parentId, auth ) : null;

		// No parent link is set when the parent cannot be inherited from or its info could not be
		// loaded.
		entity.setLinkedEntities( parentTeaser != null ?
				ImmutableList.of( new DBEntityLink( parentId, false, false ) ) : ImmutableList.<DBEntityLink> of() );

		if ( _entityConfig.getDurationTimeOption( entityType ) != EntityDurationTimeOption.OFF ) {
			if ( defaultDate != null ) {
				// Example: a default date of 10:00 gives start 10:00 and end 11:00.
				entity.setStartAt( new DateWithoutTimezone( defaultDate ) );
				entity.setEndAt( new DateWithoutTimezone( addHour( defaultDate, 1 ) ) );
			} else {
				entity.setStartAt( getFullHourDateFromNow( 1 ) );
				entity.setEndAt( getFullHourDateFromNow( 2 ) );
			}
			if ( _entityConfig.getDurationTimeOption( entityType ) == EntityDurationTimeOption.WITH_TIME_ZONE ) {
				// The user's own time zone is only set for types that use time zones.
				entity.setTimeZone( _personService.getTimeZoneOfUserOrDefault( auth.getUserId() ) );
			}
		}

		ImmutableSet<String> visibility = _entityConfig.getDefaultVisibilityRuleAuthNames( entityType );
		ImmutableSet<String> joining = _entityConfig.getDefaultJoiningRuleAuthNames( entityType );
		ImmutableSet<String> joinRequest = _entityConfig.getDefaultSendJoinRequestAllowedRuleAuthNames( entityType );
		final ImmutableSet<String> modifyTitleRoles = _entityConfig.getDefaultModifyTitleRuleAuthNames( entityType );
		final ImmutableSet<String> editEntityRoles = _entityConfig.getDefaultEditEntityRuleAuthNames( entityType );

		if ( canInherit ) {
			final DBEntity parent = getByIdNotNull( parentId );
			final EntityItem parentItem = new EntityItem( parent );
			final ImmutableSet<EntityInheritValue> inheritSettings =
					_entityConfig.entityInhertitSettings( parent.getType(), entity
							.getType() );

			visibility =
					inheritPrivacySettings( parentItem, DBPrivacyType.VISIBILITY, visibility,
							inheritSettings.contains( EntityInheritValue.VISIBILITY_SETTING ) );
			joining =
					inheritPrivacySettings( parentItem, DBPrivacyType.JOINING, joining,
							inheritSettings.contains( EntityInheritValue.JOIN_SETTING ) );
			joinRequest =
					inheritPrivacySettings( parentItem, DBPrivacyType.JOIN_REQUEST, joinRequest,
							inheritSettings.contains( EntityInheritValue.JOIN_REQUEST_SETTING ) );
		}

		final ImmutableSet<Action> actions =
				FluentIterable.from( Actions.ENTITY_EDIT_TAB_ACTIONS )
						.append( StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS ).toSet();
		// Tab permissions are checked on a pseudo item of the type, because the entity does not
		// exist yet.
		final com.google.common.collect.ImmutableSet<Action> checkedActions =
				auth.may( new PseudoEntityItem( entityType ), actions );
		// Keyed by child type, which the allowed child types make unique.
		final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> linkedPrivacyByType =
				Maps.uniqueIndex( defaultLinkedEntityPrivacySettings( entityType ),
						DBEntityLinkedEntityPrivacy::getEntityType );
		final ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs =
				getVisibleEntityEditTabs( entityType, checkedActions, linkedPrivacyByType );

		final TenantId tenantId = auth.getTenantId();

		return new DefaultEntityBaseData( entity, visibility, joining, joinRequest, modifyTitleRoles, editEntityRoles,
				checkedActions, parentTeaser,
				visibleTabs, getTenantName( tenantId ) );
	}

	/**
	 * Uses the parent's effective selection when inheritance is on and a parent is present;
	 * otherwise the given defaults.
	 */
	@Nonnull
	private ImmutableSet<String> inheritPrivacySettings( @Nullable final EntityItem parent,
			@Nonnull final DBPrivacyType privacyType,
			@Nonnull final ImmutableSet<String> defaults, final boolean doInherit ) {
		return doInherit && parent != null ?
				getPrivacySelectedAuthorityNames( parent, privacyType ) : defaults;
	}

	@Override
	public EntityBadge createPlaceholder( final DBEntity entity,
			final AuthorizationContextWithLocale authorizationContext ) {
		final BasicConstants basicConstants =
				_i18nService.createProxy( BasicConstants.class, authorizationContext.getLocale() );
		return new EntityPlaceholderBadgeBean( entity.getId(), entity.getType(), basicConstants.secretItem(),
				_entityConfig.getEntityMemberWorkflow( entity.getType() ) );
	}

	/**
	 * With fast set, only the info fields and the description are copied; linked entities and
	 * versions are filled only when fast is false.
	 */
	private void copyDBToBadge( final DBEntity db, final EntityBadgeSetters m,
			@Nullable
			final EntityVersionClientModel currentVersion,
			@Nullable
			final EntityVersionClientModel lastPublicVersion, final boolean fast,
			@Nonnull
			final AuthorizationCheckContextWithUserId authorizationContext ) {
		copyDBToInfo( db, m );
		m.setDescription( db.getDescription() );

		if ( fast == false ) {
			m.setLinkedEntities( getInfosByIdsOrdered( db.getLinkedEntityIds(), authorizationContext ) );
			m.setVersion( currentVersion );
			m.setLastPublicVersion( lastPublicVersion );
		}
	}

	/**
	 * Copies the shared info fields and fills the member workflow from the type's configuration;
	 * the app is always CoreApp.SOCIAL.
	 */
	@Override
	public void copyDBToInfo( final DBEntity db, final EntityInfoSetters m ) {
		m.setId( db.getId() );
		m.setLogo( db.getLogo() );
		m.setIcon( db.getIcon() );
		m.setSlideshowImage( db.getSlideshowImage() );
		m.setName( db.getName() );
		m.setType( db.getType() );
		m.setStartAt( db.getStartAt() );
		m.setEndAt( db.getEndAt() );
		m.setTimeZone( db.getTimeZone() );
		m.setLocation( db.getLocation() );

		m.setMemberWorkflow( _entityConfig.getEntityMemberWorkflow( db.getType() ) );

		m.setApp( CoreApp.SOCIAL );

		m.setTenantId( db.getTenantId() );
	}

	/**
	 * Membership and event actions used both in the options module and on search badges.
	 */
	@Nonnull
	private ImmutableSet<Action> getCommonEntityAndActions() {
		return ImmutableSet.<Action> builder().add( StaticEntityAction.ENTITY_JOIN,
				StaticEntityAction.ENTITY_JOIN_REQUEST, StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST,
				StaticEntityAction.ENTITY_LEAVE, StaticEntityAction.ENTITY_INVITE,
				StaticEntityAction.ENTITY_ACCEPT_INVITE, StaticEntityAction.ENTITY_RECOMMEND,
				StaticEntityAction.ENTITY_RECOMMEND_AS_TASK,
				StaticEntityAction.EVENT_ATTEND, StaticEntityAction.EVENT_DONT_ATTEND,
				StaticEntityAction.EVENT_MAYBE_ATTEND,
				StaticEntityAction.EVENT_INVITE ).build();
	}

  /**
   * Actions checked for the options module: static entity actions, the common membership actions,
   * select-parent and modify-parent for every configured entity type, and modify-tab for every tab
   * name.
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


  /**
   * One batched read-details check for all entities; readable ones get an info, the rest a
   * placeholder. An empty iterable returns an empty map at once.
   */
  @Override
  public ImmutableMap<EntityId, EntityInfo> createInfos(final Iterable<DBEntity> entities,
          final AuthorizationCheckContextWithLocale authorizationContext) {
    if (CollectionUtil.isEmpty(entities)) {
      return ImmutableMap.of();
    }
    final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> may = authorizationContext.mayByIds(
            Iterables.transform(entities, Identifiables.toId()), ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));
    final ImmutableMap.Builder<EntityId, EntityInfo> result = ImmutableMap.builder();
    for (final DBEntity entity : entities) {
      final EntityId entityId = entity.getId();
      final EntityInfo entityInfo;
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

  /**
   * Builds badges for readable entities and placeholders for the others, checking read details for
   * all of them in one call. Current and public versions are only requested for types whose
   * release process is mandatory. Parent teasers come from the given map and are not loaded here.
   */
  public ImmutableMap<EntityId, EntityBadge> createBadges(final Iterable<DBEntity> entities,
          final Map<EntityId, EntityInfo> parentsAsTeaser,
          final AuthorizationCheckContextWithUserId authorizationContext) {
    // build versions first
    final ImmutableSet<DBEntity> versionedEntities = FluentIterable.from(entities)
        .filter(new Predicate<DBEntity>() {
          @Override
          public boolean apply(final DBEntity input) {
            // Null entities are skipped by the filter before their type is read.
            return input != null && _entityConfig.releaseProcessMandatory(input.getType());
          }
        }).toSet();
    final ImmutableMap<EntityId, DBEntity> versionedEntitiesMap = Maps.uniqueIndex(versionedEntities,
            DBEntity.TO_ENTITY_ID);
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


  /**
   * Fills the badge in fast mode and then sets its linked entities from the teaser map, in link
   * order, when both the links and the map are present.
   */
  private void initialiseBadge(@Nonnull final DBEntity dbBean, @Nonnull final EntityBadgeSetters badge,
          @Nullable final Map<EntityId, EntityInfo> parentsAsTeaser,
          @Nullable final EntityVersionClientModel currentVersion,
          @Nullable final EntityVersionClientModel lastPublicVersion,
          @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {
    copyDBToBadge(dbBean, badge, currentVersion, lastPublicVersion, true, authorizationContext);
    if (dbBean.getLinkedEntities() != null && parentsAsTeaser != null) {
      badge.setLinkedEntities(FluentIterable.from(dbBean.getLinkedEntityIds()).transform(
              Functions.forMap(parentsAsTeaser, null)).toList());
    }
  }

  /**
   * Each entity's status holds the user's roles in it, or none, and whether the entity is closed.
   * The user's memberships are read once for all ids.
   */
  @Override
  public ImmutableMap<EntityId, MyMemberStatus> getMyMemberStatus(
          final AuthorizationContextWithUserId authContext, final Map<EntityId, DBEntity> entities) {
    final PersonId userId = authContext.getUserId();
    final Map<EntityId, EntityMemberWithEntityType> memberships;
    memberships = _entityMemberService.getMemberByPersonIdAndEntityIds(userId, entities.keySet());
    return ImmutableMap.copyOf(Maps.transformValues(entities,
            new NullPermeableFunction<DBEntity, MyMemberStatus>() {
              @Override
              protected MyMemberStatus applySafe(final DBEntity input) {
                final EntityMemberWithEntityType member = memberships.get(input.getId());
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

  /**
   * A changed version only marks the entity as changed and does not move its modify date.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void handleEntityVersionEvent(@Nonnull final EntityVersionUpdateEvent updateEvent) {
    final EntityId entityId = updateEvent.getVersion().getEntityId();
    _updateHandler.onChange(new EntityUpdateEvent(entityId));
  }

  @Subscribe
  @AllowConcurrentEvents
  public void handleEntityVersionEvent(@Nonnull final EntityVersionReleaseEvent releaseEvent) {
    // A released version moves the modify date even for types with a mandatory release process.
    updateEntityModifyDate(releaseEvent.getVersion().getEntityId(), false);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void handleEntityVersionDeleteEvent(@Nonnull final EntityVersionDeletedEvent deleteEvent) {
    final EntityId entityId = deleteEvent.getEntityId();
    _updateHandler.onChange(new EntityUpdateEvent(entityId));
  }

  /**
   * Collects parents from the search, drops null entries, turns them into infos or placeholders
   * and sorts them with EntityInfo.NAME_COMPARATOR.
   */
  @Override
  public ImmutableList<EntityInfo> getParentsEntityInfosSortedByName(final EntityId id,
          final boolean includeStartPointInResult, final boolean noDuplicates, final EntityService.SearchDepth searchDepth,
          final AuthorizationCheckContextWithLocale authorizationContext) {
    final Iterator<ObjectWithDepth<DBEntity>> parents = getAllParents(id, includeStartPointInResult, noDuplicates,
            searchDepth);
    final ImmutableList<DBEntity> entities = ImmutableList.copyOf(Iterators.filter(
            Iterators.transform(parents, ObjectWithDepth.<DBEntity> getObjectFunction()), Predicates.notNull()));
    final ImmutableMap<EntityId, EntityInfo> entityInfos = createInfos(entities, authorizationContext);
    return Ordering.from(EntityInfo.NAME_COMPARATOR).immutableSortedCopy(entityInfos.values());
  }

  /**
   * Any other action set yields no actions.
   */
  @Nonnull
  private ImmutableSet<Action> getActionsFor(@Nonnull final VisibleActionSet actionEnv) {
    switch (actionEnv) {
      case OPTIONS_MODULE:
        return getClientCheckEntityActions();
      case SEARCH_BADGES:
        return getEntityBadgeActions();
      default:
        return ImmutableSet.of();
    }
  }

  /**
   * The result is each entity's permitted actions for the chosen set, plus subscribe or
   * unsubscribe from its subscription status and archive when the version service allows it. The
   * map is expected to hold a status for every id, since each one is read without a null check.
   */
  @Override
  public ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(final Set<EntityId> entities,
          final VisibleActionSet actionEnv,
          final Map<? extends ItemId, SubscriptionStatus> subscriptions, final AuthorizationCheckContextWithUserId auth) {
    final ImmutableSetMultimap.Builder<EntityId, Action> result = ImmutableSetMultimap.builder();
    final ImmutableSetMultimap<Optional<EntityId>, Action> may = auth.mayByIds(entities,
            getActionsFor(actionEnv));
    final ImmutableSet<EntityId> mayArchive = _entityVersionService.mayArchiveEntities(entities, auth);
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
    // Only explicit subscriptions are considered here.
    final ImmutableMap<ItemId, SubscriptionStatus> subscriptions = _likeService.getExplicitSubscriptionStatus(
            entities, auth);
    return getAllowedEntityActions(entities, actionEnv, subscriptions, auth);
  }

  @Override
  public MenuCreateEntityInfo getPageMenuCreateEntityInfo(final AuthorizationCheckContext authorizationContext) {
    return getMenuCreateEntityInfo(authorizationContext);
  }

  /**
   * Two filters in a row: a type must first be allowed for creation from the start page and then
   * for creation itself. Example: start-page creation allowed for A and B, creation allowed for B
   * only, gives {B}. When no type passes the first filter, the default entity id is not included
   * in the result.
   */
  @Nonnull
  private MenuCreateEntityInfo getMenuCreateEntityInfo(
          @Nonnull final AuthorizationCheckContext authorizationContext) {
    final ImmutableMap<DynamicAction, EntityType> startpageCreateActions = Maps.uniqueIndex(
            _entityConfig.getOrderedActivatedEntityTypes(), Actions::startpageCreateEntity);
    final ImmutableSet<Action> createOnStartpageAllowedActions = authorizationContext.may(startpageCreateActions.keySet());
    final Collection<EntityType> allowedEntityTypesOnStartPage = Maps.filterKeys(startpageCreateActions,
            Predicates.<Action> in(createOnStartpageAllowedActions)).values();

    if (allowedEntityTypesOnStartPage.isEmpty()) {
      // no types allowed
      return new MenuCreateEntityInfo(ImmutableSet.of(), null);
    }

    final ImmutableMap<DynamicAction, EntityType> createActions = Maps.uniqueIndex(allowedEntityTypesOnStartPage,
            Actions::entityCreate);
    final ImmutableSet<Action> createAllowedAction = authorizationContext.may(createActions.keySet());
    final ImmutableSet<EntityType> allowedEntityTypes = ImmutableSet.<EntityType> copyOf(Maps.filterKeys(createActions,
            Predicates.<Action> in(createAllowedAction)).values());
    return new MenuCreateEntityInfo(allowedEntityTypes, _settings.getDefaultEntityId());
  }

  /**
   * Privacy summary for the info tab of a readable entity. Each list keeps only visible
   * authorities that are selected. The workstream flag is true when the visibility selection
   * shares a name with the workstream public roles, and the last flag tells whether any such roles
   * are configured.
   */
  @Override
  public EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(final EntityId entityId,
          final AuthorizationCheckContext authorizationContext) {
    final DBEntity entity = getByIdNotNull(entityId);
    final EntityItem item = new EntityItem(entity);
    authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);

    final ImmutableSet<String> workstreamPublicRoles = FluentIterable.from(_configService.getWorkstreamPublicRoles()).transform(
            Role.TO_NAME).toSet();
    final ImmutableSetMultimap<DBPrivacyType, String> privacySettings = getPrivacySelectedAuthorityNames(
            item,
            ImmutableSet.of(DBPrivacyType.VISIBILITY, DBPrivacyType.JOINING, DBPrivacyType.JOIN_REQUEST,
                    DBPrivacyType.INVITING));

    final boolean workstreamPublicVisible = !Collections.disjoint(workstreamPublicRoles,
            privacySettings.get(DBPrivacyType.VISIBILITY));
    final ImmutableListMultimap<DBPrivacyType, AuthorityModel> allAvailableRuleAuthNames = _entityConfig.getAllAvailableRuleAuthNames(
            entity.getType());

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
   * Keeps available authorities whose name is selected and that are visible, in the order of the
   * available list. Example: available [A visible, B hidden, C visible] with selection {B, C}
   * gives {C}.
   */
  @Nonnull
  private ImmutableSet<String> getVisibleRoles(@Nonnull final Set<String> privacySetting,
          @Nonnull final Iterable<? extends AuthorityModel> availableRuleAuthNames) {
    return FluentIterable.from(availableRuleAuthNames).filter(
            Predicates.compose(Predicates.in(privacySetting), AuthorityModel.TO_NAME)).filter(
            AuthorityModel.IS_VISIBLE).transform(AuthorityModel.TO_NAME).<String> toSet();
  }


	@Override
	@Nonnull
	public ImmutableSet<String> getPrivacySettings(@Nonnull final EntityId entityId,
												   @Nonnull final DBPrivacyType type,
												   @Nonnull final AuthorizationCheckContext authCtx) {
		// Unknown ids fail through InvalidIdServiceException.check, then read permission is
		// checked before any privacy data is read.
		final DBEntity entity = InvalidIdServiceException.check(this.getById(entityId));
		final EntityItem entityItem = new EntityItem(entity);
		authCtx.check(entityItem, StaticEntityAction.ENTITY_READ_DETAILS);

		final ImmutableSet<String> rawRoleNames = getPrivacySelectedAuthorityNames(entityItem, type);
		final ImmutableList<AuthorityModel> availableRuleAuthNames = _entityConfig.getAvailableRuleAuthNames(entity.getType(), type);
		return getVisibleRoles(rawRoleNames, availableRuleAuthNames);
	}

	@Override
	public void updateLastDriveChangeVersion(EntityId entityId, int newLastDriveChangeVersion) {
		_entityDataService.updateLastDriveChangeVersion(entityId, newLastDriveChangeVersion);
	}

    @Override
    public ImmutableSet<EditEntityHistoryTokenTabName> getVisibleEntityEditTabs(@Nonnull final EntityType type,
                                                                                @Nonnull final ImmutableSet<Action> tabPermissions,
                                                                                @Nonnull final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
        return new VisibleEntityEditTabPredicate(type, tabPermissions, entityLinkedPrivacy).allVisible();
    }

    @Override
    public Set<EntityId> getAllForTenant(TenantId tId) {
        return _entityDAO.getAllForTenant(tId);
    }

    @CheckForNull
    @Override
    public String getTenantName(@Nullable final TenantId tenantId) {
        // A null id or an unknown tenant gives null.
        if (tenantId == null) {
            return null;
        }
        final java.util.Optional<Tenant> tenant = _tenantService.getTenantById(tenantId);
        return tenant.map(Tenant::getName).orElse(null);
    }

	/**
	 * Search rules for getAllParents. For the admin and member depths, a parent is expanded, and
	 * returned, only when it was reached over a link that inherits admins or members and the
	 * config allows that inheritance for the parent and child types; the other depths accept
	 * everything. Entities seen in expand are remembered so the child's link to this parent can be
	 * found.
	 */
	private class ParentSearchPredicates implements EntityService.SearchPredicates {
		private final Map<EntityId, DBEntity> _entities = new HashMap<>();
		private final boolean _includeStartPointInResult;
		private final EntityService.SearchDepth _searchDepth;
		private final EntityId _id;

		public ParentSearchPredicates(
				@Nonnull final EntityId id,
				@Nonnull final EntityService.SearchDepth searchDepth,
				final boolean includeStartPointInResult) {
			_includeStartPointInResult = includeStartPointInResult;
			_searchDepth = searchDepth;
			_id = id;
		}

		@Override
		public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
			switch (_searchDepth) {
				case DIRECT_AND_INDIRECT_ADMIN_PARENTS:
					return checkInheritsAdminMemberExpand(e, childBefore, new CheckInheritsHandler() {

						@Override
						public boolean check(final DBEntityLink entityLink, final DBEntity parentEnttiy, final DBEntity childEntity) {
							return entityLink.isInheritsAdmins() && _entityConfig.inheritsAdminEnabled(parentEnttiy.getType(), childEntity.getType());
						}
					});
				case DIRECT_AND_INDIRECT_MEMBER_PARENTS:
					return checkInheritsAdminMemberExpand(e, childBefore, new CheckInheritsHandler() {

						@Override
						public boolean check(final DBEntityLink entityLink, final DBEntity parentEnttiy, final DBEntity childEntity) {
							return entityLink.isInheritsMembers() && _entityConfig.inheritsMemberEnabled(parentEnttiy.getType(), childEntity.getType());
						}
					});
				default:
					return true;
			}
		}

		private boolean checkInheritsAdminMemberExpand(
				@Nonnull final DBEntity parentEntity,
				@Nullable final EntityId childEntityId,
				@Nonnull final CheckInheritsHandler handler) {
			// Remembering the parent lets its own parents look it up as their child later in the
			// search.
			_entities.put(parentEntity.getId(), parentEntity);
			final DBEntity childEntity = _entities.get(childEntityId);
			// No child is known for the start entity, whose child id is null, so it is always
			// accepted.
			if (childEntity == null) {
				return true;
			}
			for (final DBEntityLink l : childEntity.getLinkedEntities()) {
				if (l.getLinkedEntityId().equals(parentEntity.getId())) {
					return handler.check(l, parentEntity, childEntity);
				}
			}
			// The child has no link to this parent, so the parent is rejected.
			return false;
		}

		@Override
		public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
			// The start entity is excluded unless requested; every other entity is a result
			// exactly when it may be expanded.
			if (!_includeStartPointInResult && _id.equals(e.getId())) {
				return false;
			}
			return expand(e, depth, childBefore);
		}
	}

	private interface CheckInheritsHandler {

		boolean check(
				@Nonnull final DBEntityLink entityLink,
				@Nonnull final DBEntity parentEntity,
				@Nonnull final DBEntity childEntity);
	}

	/**
	 * Lazy breadth-first search over parent links. Ids found while processing one depth are
	 * collected and loaded with a single getByIds call once the queue runs empty, so each depth
	 * costs one batch. Ids that no longer exist are dropped at load time. With skipDuplicates, an
	 * id already seen, start ids included, is not queued again; without it, an entity reachable
	 * over several links is visited once per link.
	 */
	private static class SearchIterator implements Iterator<ObjectWithDepth<DBEntity>> {
		private ObjectWithDepth<DBEntity> _nextResult = null;
		private final Queue<ObjectWithDepth<DBEntity>> _queue = Lists.newLinkedList();
		private final List<ObjectWithDepth<EntityId>> _idList = Lists.newLinkedList();
		private final Set<EntityId> _visitedIds = Sets.newHashSet();
		private final EntityService.SearchPredicates _pred;
		private final EntityService _entityService;
		private final boolean _skipDuplicates;

		SearchIterator(Collection<EntityId> starts, EntityService.SearchPredicates pred, EntityService entityService, boolean skipDuplicates) {
			_pred = pred;
			for (EntityId s: starts) {
				_idList.add(new ObjectWithDepth<>(s, 0, null));
			}
			// Start ids are marked as visited so a parent link back to a start is skipped when
			// duplicates are skipped.
			_visitedIds.addAll(starts);
			_entityService = entityService;
			_skipDuplicates = skipDuplicates;
		}

		private void fillQueue() {
			final ImmutableSet.Builder<EntityId> ids = ImmutableSet.builder();
			for (final ObjectWithDepth<EntityId> dId : _idList) {
				ids.add(dId.getObject());
			}
			// The whole next depth is loaded in one call.
			final Map<EntityId, DBEntity> entities = _entityService.getByIds(ids.build());
			for (final ObjectWithDepth<EntityId> dId : _idList) {
				final DBEntity entity = entities.get(dId.getObject());
				if (entity != null) {
					_queue.add(new ObjectWithDepth<>(entity, dId.getDepth(), dId.getChildEntityId()));
				}
			}
			_idList.clear();
		}

		private ObjectWithDepth<DBEntity> nextFromQueue() {
			ObjectWithDepth<DBEntity> e = _queue.poll();
			if (e == null) {
				fillQueue();
				return _queue.poll();
			}
			return e;
		}

		/**
		 * Consumes entities until one is a result, expanding each accepted entity's links on the
		 * way, so entities that are not results are still walked through when the predicates allow
		 * it. When the queue and the id list are both empty, the next result stays null and
		 * hasNext reports false.
		 */
		private void fillNextResult() {
			ObjectWithDepth<DBEntity> e = null;
			do {
				e = nextFromQueue();
				if (e != null) {
					if (_pred.expand(e.getObject(), e.getDepth(), e.getChildEntityId())) {
						for (final DBEntityLink l : e.getObject().getLinkedEntities()) {
							if (_skipDuplicates && _visitedIds.contains(l.getLinkedEntityId())) {
								continue;
							}
							_idList.add(new ObjectWithDepth<>(l.getLinkedEntityId(), e.getDepth() + 1, e.getObject().getId()));
							_visitedIds.add(l.getLinkedEntityId());
						}
					}
				}
			} while (e != null && !_pred.isResult(e.getObject(), e.getDepth(), e.getChildEntityId()));
			_nextResult = e;
		}


		/**
		 * The next result is computed once and kept until next hands it out, so repeated hasNext
		 * calls do not advance the search.
		 */
		private ObjectWithDepth<DBEntity> peekNext() {
			if (_nextResult == null) {
				fillNextResult();
			}
			return _nextResult;
		}

		@Override
		public boolean hasNext() {
			return peekNext() != null;
		}

		@Override
		public ObjectWithDepth<DBEntity> next() {
			final ObjectWithDepth<DBEntity> e = peekNext();
			_nextResult = null; // reset
			return e;
		}


		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not implemented");
		}
	}

	/**
	 * Only entity badges become infos; every other kind of search result maps to null and is
	 * skipped by getEntityInfoForTypes.
	 */
	@ParametersAreNonnullByDefault
	private static final class BadgeModelToEntityInfoVisitor implements SearchResultBadgeVisitor<EntityInfo>
	{

		@Override
		public EntityInfo visitPerson(final PersonSearchResultBadgeModel person)
		{
			return null;
		}

		@Override
		public EntityInfo visitEntity(final EntitySearchResultBadgeModel entity)
		{
			return entity;
		}

		@Override
		public EntityInfo visitWorkstream(final WorkstreamSearchResultBadgeModel workstream)
		{
			return null;
		}

		@Override
		public EntityInfo visitNewsPost(final NewsPostSearchResultBadgeModel workstream)
		{
			return null;
		}

		@Override
		public EntityInfo visitNewsChannel(NewsChannelSearchResultBadgeModel model)
		{
			return null;
		}

		@Override
		public EntityInfo visitChat(final ChatSearchResultBadgeModel chat)
		{
			return null;
		}

		@Override
		public EntityInfo visitDriveDocument(final DriveDocumentSearchResultBadgeModel driveDocument) {
			return null;
		}

		@Override
		public EntityInfo visitWiki(final WikiSearchResultBadgeModel wiki)
		{
			return null;
		}

		@Override
		public EntityInfo visitChapter(final ChapterSearchResultBadgeModel chapter)
		{
			return null;
		}

		@Override
		public EntityInfo visitArticle(final ArticleSearchResultBadgeModel article)
		{
			return null;
		}
	}

	/**
	 * Base for commands that build a new list of privacy selections from the stored one. The
	 * helpers replace all selections of one type with the new names plus the forced options.
	 */
	private abstract class PrivacyModifyCommand implements Command<ImmutableList<DBPrivacySelection>> {

		@Nonnull
		protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(
				@Nonnull ImmutableList<DBPrivacySelection> destination, @Nonnull final DBPrivacyType type,
				@Nullable final Collection<String> newSetting, @Nonnull final EntityType entityType) {
			// A null setting keeps the stored selections of this type. An empty setting replaces
			// them with the forced options alone. Example: stored {VISIBILITY A, JOINING B} with
			// VISIBILITY set to {C} and forced {F} gives {JOINING B, VISIBILITY C, VISIBILITY F}.
			if (newSetting == null) {
				return destination;
			}
			final ImmutableSet<String> privacySettings =
				joinWithForcedAuthorityNamesForRight(newSetting, entityType, type.getRight());

			final ImmutableList.Builder<DBPrivacySelection> result = ImmutableList.builder();

			for (final DBPrivacySelection privacySelection : destination) {
				if (!type.equals(privacySelection.getPrivacyType())) {
					result.add(privacySelection);
				}
			}

			result.addAll(createPrivacySelection(privacySettings, type));
			return result.build();
		}

        /**
         * Applies each entry in turn to the result of the previous one; an empty map returns the
         * list unchanged.
         */
        @Nonnull
        protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(
            @Nonnull ImmutableList<DBPrivacySelection> origin,
            @Nonnull final Map<DBPrivacyType, Collection<String>> newSettings,
            @Nonnull final EntityType entityType) {
            if (newSettings.isEmpty()) {
                return origin;
            }
            ImmutableList<DBPrivacySelection> result = origin;
            for (final Map.Entry<DBPrivacyType, Collection<String>> entry : newSettings.entrySet()) {
                result = setPrivacySettingsForType(result, entry.getKey(), entry.getValue(), entityType);
            }
            return result;
        }

	}

	/**
	 * Decides which edit tabs a user sees. The base tab always shows; settings and members need
	 * their modify-tab permission. Image also needs the logo or icon to be activated, and privacy
	 * also needs either a visible inviting or newsletter option or at least one linked-entity
	 * privacy.
	 */
	@ParametersAreNonnullByDefault
	private class VisibleEntityEditTabPredicate implements Predicate<EditEntityHistoryTokenTabName>, EditEntityHistoryTokenTabName.Visitor<Boolean> {

		private final Set<? extends Action> _permissions;
		private final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> _entityLinkedPrivacy;
		private final EntityType _entityType;

		public VisibleEntityEditTabPredicate(final EntityType entityType, final Set<? extends Action> permissions,
			final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
			_entityType = entityType;
            _permissions = permissions;
            _entityLinkedPrivacy = entityLinkedPrivacy;
        }

		@Override
        public boolean apply(@Nullable final EditEntityHistoryTokenTabName input)
		{
			return input != null && input.accept(this);
		}

		@Override
		public Boolean visitBase() {
			return true;
		}

		@Override
		public Boolean visitSettings() {
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.SETTINGS));
		}

		@Override
		public Boolean visitMembers() {
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.MEMBERS));
		}

		@Override
		public Boolean visitImage() {
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.IMAGE))
				&& (_entityConfig.logoActivated(_entityType) || _entityConfig.iconActivated(_entityType));
		}

		@Override
		public Boolean visitPrivacy() {
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.PRIVACY))
				&& (FluentIterable.from(_entityConfig.getAvailableInvitingRuleAuthNames(_entityType))
					.append(_entityConfig.getAvailableNewsletterRuleAuthNames(_entityType))
					.anyMatch(AuthorityModel.IS_VISIBLE)
				|| (!_entityLinkedPrivacy.isEmpty()));
		}

		/**
		 * Tabs are returned in the declaration order of EditEntityHistoryTokenTabName.
		 */
		@Nonnull
		public ImmutableSet<EditEntityHistoryTokenTabName> allVisible() {
			return ImmutableSet.copyOf(
				Iterators.filter(Iterators.forArray(EditEntityHistoryTokenTabName.values()), this));
		}
	}
}
