package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.common.clock.Clock;
import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.DriveDocumentUpdatedEvent;
import de.braretix.onx.container.business.events.DriveDocumentsDeletedEvent;
import de.braretix.onx.container.business.events.EntityParticipantLimitIncreasedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionStatusUpdateEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.shared.model.DeleteEntityReferenceException;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityUpdateModifyDateEvent;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.events.ProfileChangedEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.JucoOnlySearchResultVisitor;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {

    private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);
    @Autowired
    private EntityDAO _entityDAO;
    @Autowired
    private StorageServerHelper _storageServerHelper;
    @Autowired
    private PersonService _personService;
    @Autowired
    private EntityMemberCacheService _entityMemberCacheService;
    @Autowired
    private JCEventBus _eventBus;
    @Autowired
    private EntityConfigService _entityConfig;
    @Autowired
    private UpdateEventHandler _updateHandler;
    @Autowired
    private EntityReadWriteDataService _entityDataService;
    @Autowired
    private EntityDynamicAttributeDAO _entityDynamicAttributeDao;
    @Autowired
    private ItemService _itemService;
    @Autowired
    private SearchService _searchService;
    @Autowired
    private Clock _clock;

    @Override
    public boolean isEntityInThePast(final DBEntity entity) {

        final DateWithoutTimezone endAt = entity.getEndAt();

        // An end date only counts when the duration option for the type is not OFF; otherwise the
        // entity is never in the past.
        return endAt != null && _entityConfig.getDurationTimeOption(entity.getType()) != EntityDurationTimeOption.OFF
                && beforeNow(endAt, entity.getTimeZone());
    }

    @Override
    public boolean isEntityClosed(final DBEntity entity) {

        final DateWithoutTimezone closingDate = entity.getClosingDate();

        // Like isEntityInThePast, a closing date is ignored unless closing dates are activated for
        // the entity's type.
        return closingDate != null && _entityConfig.closingDateActivated(entity.getType())
                && beforeNow(closingDate, entity.getTimeZone());
    }

    @Override
    public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacies(
            final Map<EntityId, DBEntity> entities) {
        // Privacy rows for all ids are fetched in one call and then split per entity; an entity
        // without rows still gets its own call to fillPrivacyWithAvailableAuthorityNames with an
        // empty list.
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
        // Each requested entity type becomes a search filter type; the search runs platform-wide,
        // sorted alphabetically, without facets.
        final ImmutableSet<FilterType> filterTypes = FluentIterable.from(types).transform(FilterTypes.GET_BY_TYPE).toSet();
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
                    return badge.visit(new BadgeModelToEntityInfoVisitor());
                }

            });

            // Results the visitor cannot map to an EntityInfo come back null and are dropped, so
            // the list can be shorter than count while the total still comes from the search.
            if (info != null) {
                resultBuilder.add(info);
            }
        }

        return new ListAndCount<>(searchResult.getNumberOfResults(), resultBuilder.build());
    }

    private void notifyEntityUpdate(final @Nonnull DBEntity oldEntity, final @Nonnull DBEntity newEntity) {
        _updateHandler.onChange(new EntityUpdateEvent(newEntity.getId()));

        // A parent update event fires only when the linked entities differ between the old and new
        // state.
        if (!diffLinkedEntities(oldEntity, newEntity).isEmpty()) {
            _updateHandler.onChange(new EntityParentUpdateEvent(newEntity.getId()));
        }

        final int newLimit = newEntity.getParticipantLimit();
        final int oldLimit = oldEntity.getParticipantLimit();
        // A new limit of -1 counts as an increase when the old limit was zero or more, so -1 is
        // treated as unlimited; going from -1 to any finite limit never fires the event, and a
        // larger finite value always does.
        if (newLimit > oldLimit || (newLimit == -1) && oldLimit >= 0) {
            _eventBus.post(new EntityParticipantLimitIncreasedEvent(newEntity.getId()));
        }
    }

    private void updateEntityModifyDate(final @Nullable EntityId id, final boolean skipForReleaseProcess) {
        updateEntityModifyDate(id, _clock.now(), skipForReleaseProcess);
    }

    /**
     * Null ids and ids of entities that no longer exist are ignored silently, so event handlers
     * can pass unresolved parent ids without checking.
     */
    private void updateEntityModifyDate(final @Nullable EntityId id, final @Nonnull DateTime newModifyDate, final boolean skipForReleaseProcess) {
        // Stores the new modify date of the given entity, if it is later, and fires an EntityUpdateModifyDateEvent.
        if (id == null) { return; }

        final DBEntity entity = getById(id);
        if (entity == null) { return; }

        // When skipForReleaseProcess is set and the entity's type requires the release process,
        // the update is dropped entirely, so such entities only get a new modify date from callers
        // passing false.
        if (skipForReleaseProcess && _entityConfig.releaseProcessMandatory(entity.getType())) { return; }

        // Only moves the modify date forward: an equal or earlier date, such as a delayed event or
        // an older document change date, leaves the stored date and fires no event.
        if (newModifyDate.isAfter(new DateTime(entity.getModifyDate()))) {
            _entityDataService.updateEntityModifyDate(id, newModifyDate);
            _updateHandler.onChange(new EntityUpdateModifyDateEvent(id));
        }
    }

    private void updateEntityModifyDateByChildId(final @Nonnull ItemId childId, final boolean skipForReleaseProcess) {
        // Update the modify date of the parent entity of the given
        // child id.
        try {
            // The child item is resolved first and then its parent entity; an invalid id only logs
            // a warning so the event handler never throws.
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
        // Only albums that are modules directly under an entity update a modify date; other albums
        // are ignored.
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
        // The clock is read once so every entity touched by this deletion gets the same modify
        // date.
        DateTime now = _clock.now();

        // Documents with no resolvable parent entity map to null and are filtered out before the
        // update.
        e.getDocumentIds().stream()
                .map(this::getParentEntityIdOrNull)
                .filter(java.util.Objects::nonNull)
                .distinct() //For Deletion of multiple documents of a single entity this avoid multiple updates of the same entity
                .forEach(entityId -> updateEntityModifyDate(entityId, now, true));
    }

    private @CheckForNull EntityId getParentEntityIdOrNull(final @Nonnull DriveDocumentId documentId) {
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
            // The document change date is used instead of the clock, so a late event cannot push
            // the modify date past the real change.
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
        // Only major versions change the modify date here, and this path is not skipped for the
        // release process.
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

        // Only status changes to a published status count; other status updates leave the modify
        // date unchanged.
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
        // Only updates count, not first versions, and only when the parent is an entity.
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
        final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> attributes =
                _entityConfig.getSearchableDynamicAttributes();
        // Only person suggest inputs return true, so only those attributes can hold a person id
        // whose profile change affects search results; null configs are skipped.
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

        // Without any person suggest attribute there is nothing to look up, so the query is
        // skipped.
        if (profileDependentAttributes.isEmpty()) {
            return;
        }

        // Attribute values are matched as the person's numeric id in string form, so stored values
        // must use that same form to be found.
        final ImmutableSet<EntityId> entitiesToReindex = _entityDynamicAttributeDao.getEntityIdsWithDynamicAttributes(profileDependentAttributes, Set.of(e.getPersonId().idAsLongValue().toString()));

        // All affected entities are reported in one onChanges call instead of one call per entity.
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

    @Override
    public void deleteEntitiesAndDependants(final Set<EntityId> entityIds,
                                            final DeletionContext deletionContext) {
        final Map<EntityId, DBEntity> entityMap = getByIds(entityIds);

        // The entities are loaded before the rows are deleted, because the deferred cleanup still
        // needs each logo and icon name after the database no longer has them.
        _entityDataService.deleteEntities(entityIds);

        // File deletion, cache invalidation and events run only when the deletion context fires
        // the attached action, so nothing outside the database is touched if that action never
        // runs.
        deletionContext.attach(() -> {
            entityMap.values().forEach(entity -> {
                final String logo = entity.getLogo();
                // Blank names are skipped so no storage delete is issued for an entity without a
                // logo or icon.
                if (!StringUtils.isBlank(logo)) {
                    _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), logo);
                }

                final String icon = entity.getIcon();
                if (!StringUtils.isBlank(icon)) {
                    _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), icon);
                }
            });

            // Caches are cleared before ItemDeletedEvent is posted, so listeners reacting to the
            // event do not read the deleted entities back from a cache.
            _entityDataService.deleteEntityCache(entityIds);
            _entityMemberCacheService.invalidateCacheForDeletedEntities(entityIds);

            entityIds.forEach(entityId -> _eventBus.post(new ItemDeletedEvent(entityId)));

            final Set<EntityUpdateEvent> entityUpdates =
                    entityIds.stream().map(EntityUpdateEvent::new).collect(Collectors.toSet());
            _updateHandler.onChanges(entityUpdates);
        });

    }

    @Override
    public void deleteEntity(final EntityId id,
                             final AuthorizationCheckContextWithUserId authorizationContext) {
        // Deleting an id that does not resolve to an entity is a no-op rather than an error.
        final DBEntity entity = getById(id);

        if (entity == null) {
            return;
        }

        // The deleting person is loaded before the authorization check, so an unknown user fails
        // here before any permission or child check.
        final DBPerson personThatDeletes = _personService.getPersonByIdNotNull(authorizationContext.getUserId());

        authorizationContext.check(new EntityItem(entity), StaticEntityAction.ENTITY_DELETE);

        // Only direct children are checked; any child blocks deletion and the exception carries
        // their infos so the caller can show what still refers to the entity.
        final ImmutableSet<EntityId> childEntityIds = _entityDAO.getChildEntityIds(id);
        if (!childEntityIds.isEmpty()) {
            throw new DeleteEntityReferenceException(getInfosByIdsOrdered(childEntityIds, authorizationContext));
        }

        // The server event collector fires events immediately instead of collecting them for
        // later.
        deleteEntities(ImmutableSet.of(entity), personThatDeletes.getId(),
                new ImmediatelyFiringServerEventCollector(_eventBus));
    }
}
