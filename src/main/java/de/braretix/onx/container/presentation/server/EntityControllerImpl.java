/*
 * Implements the server side of the entity controller as a Spring service. Every public method
 * fetches the current user's authorization context from the session provider, and most pass it
 * with the request arguments to one of the injected business services. Update paths check
 * permissions before they change anything, and the image deletions remove the stored file only
 * after the entity update. Results that Guava produces as multimaps or lazy map views are copied
 * into the HashMaps these methods declare as return types. The controller holds no per-user state
 * beyond the context it looks up on each call.
 */
package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.BreadcrumbService;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityParentsService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.presentation.shared.EntityController;
import de.braretix.onx.container.shared.model.BreadCrumbViewData;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.hierarchy.business.HierarchyService;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityControllerImpl
    implements EntityController
{
    /**
     * Turns one value of a multimap's asMap() view into an immutable set. A null collection
     * becomes the empty set, so the converted map never holds null values for the keys it has.
     */
    private static final Function<Collection<Action>, ImmutableSet<Action>> ACTION_COLLECTION_TO_IMMUTABLE_SET =
        new Function<Collection<Action>, ImmutableSet<Action>>()
        {
            @Override
            public ImmutableSet<Action> apply(final Collection<Action> input)
            {
                return input != null ? ImmutableSet.copyOf(input) : ImmutableSet.<Action> of();
            }
        };

    /**
     * These dependencies are field-injected by Spring after construction, so they stay null if the
     * class is instantiated outside the container.
     */
    @Autowired
    private EntityService _entityService;
    @Autowired
    private EntityTeaserService _entityTeaserService;
    @Autowired
    private EntityDetailsService _entityDetailsService;
    @Autowired
    private StorageServerHelper _storageServerHelper;
    @Autowired
    private BreadcrumbService _breadcrumbService;
    @Autowired
    private SessionAuthorizationContextProvider _authCtxProvider;
    @Autowired
    private HierarchyService _hierarchyService;
    @Autowired
    private ProfileTeaserService _profileTeaserService;
    @Autowired
    private EntityParentsService _entityParentsService;
    @Autowired
    private EntityAnchorService _entityAnchorService;


    /**
     * The single parent is wrapped in a one-element set because the service checks a set of
     * parents. checkEntityUpdateAllowed reuses the same service method with all linked parents.
     */
    @Override
    public void checkParentEntityAssigmentAllowed(final EntityId childEntityId, final EntityType childType, final EntityId parentEntityId)
    {
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        _entityService.checkParentEntityAssignmentAllowed(childEntityId, childType, ImmutableSet.of(parentEntityId), authCtx);
    }

    @Override
    public EntityDetails getDetailsById(final EntityId id)
    {
        return _entityDetailsService.getDetailsById(id, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public void deleteEntity(final EntityId id)
    {
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        _entityService.deleteEntity(id, authCtx);
    }

    @Override
    public void setEntityComponentPositions(final EntityId entityId, final ImmutableList<ComponentPositionConfig> positions)
    {
        _entityService.setEntityComponentPositions(entityId, positions, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public UpdateEntityResponse updateEntityDescription(
        final EntityId entityId,
        final String description,
        final boolean sendSubscriberNotification)
    {
        // The context is fetched outside the try block, so only an InvalidIDException raised by
        // the service call is turned into a ServiceException with a fixed message, and any other
        // failure propagates unchanged.
        AuthorizationContext autorizationContext = _authCtxProvider.getAuthorizationContextForCurrentUser();
        try
        {
            return _entityService
                .updateEntityDescription(autorizationContext, entityId, description, sendSubscriberNotification);
        }
        catch (final InvalidIDException e)
        {
            throw new ServiceException("Entity Id does not exists");
        }
    }

    @Override
    public UpdateEntityResponse updateEntityBaseData(final EntityBaseData entityBaseData, final boolean notifyMemberDataChange)
    {
        final DBEntity entity = entityBaseData.getEntity();
        // The combined permission and parent check runs before the update, and its returned
        // context is reused for it, so the update is only reached once both checks have returned.
        final AuthorizationContext authCtx = checkEntityUpdateAllowed(entity);
        return _entityService.updateEntityBaseData(authCtx, entityBaseData, notifyMemberDataChange);
    }

    @Override
    public ImmutableSet<JucoConstraintViolation> validateEntityBaseData(final EntityBaseData entityBaseData)
    {
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        return _entityService.validateEntityBaseData(entityBaseData, authCtx);
    }

    /**
     * Runs the two checks an update needs, in this order: first the ENTITY_MODIFY permission on
     * the entity's own id, then whether the entity may be attached to every parent it links to.
     * Returns the context it used, so the caller can pass it on without fetching it again.
     */
    @Nonnull
    private AuthorizationContext checkEntityUpdateAllowed(@Nonnull final DBEntity entity)
    {
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();

        authCtx.check(entity.getId(), StaticEntityAction.ENTITY_MODIFY);

        // The parent set is read from the entity inside the submitted base data, so links added or
        // removed in this update are what get checked.
        _entityService.checkParentEntityAssignmentAllowed(entity.getId(), entity.getType(), getParentEntityIds(entity), authCtx);

        return authCtx;
    }

    /**
     * Collects the ids of the entity's linked entities into a set. A link list that
     * CollectionUtil.isEmpty reports as empty yields an empty set without iterating, and repeated
     * ids collapse: links to P1, P2, P1 give {P1, P2}.
     */
    @Nonnull
    private ImmutableSet<EntityId> getParentEntityIds(@Nonnull final DBEntity entity)
    {
        final ImmutableSet.Builder<EntityId> result = ImmutableSet.builder();
        final List<DBEntityLink> linkedEntities = entity.getLinkedEntities();
        if (!CollectionUtil.isEmpty(linkedEntities))
        {
            for (final DBEntityLink entityLink : linkedEntities)
            {
                result.add(entityLink.getLinkedEntityId());
            }
        }
        return result.build();
    }

    @Override
    public ListAndCount<EntityBadgeWithRole> getBadgesByEntityTypeAndPerson(
        final EntityType type,
        final PersonId personId,
        final int offset,
        final int limit)
    {
        return _entityService.getBadgesWithRoleByEntityTypeAndPerson(
            type,
            personId,
            offset,
            limit,
            _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    /**
     * The order matters here. The permission check comes before any mutation, then the icon field
     * is cleared and persisted through updateEntity, and only after that is the old file removed
     * from the storage server, so a failing update leaves the stored file untouched. deleteLogo
     * and deleteSlideshowImage follow the same sequence for their own fields under the
     * ENTITY_IMAGE path.
     */
    @Override
    public void deleteIcon(final EntityId id)
    {
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        final DBEntity entity = _entityService.getByIdNotNull(id);
        authCtx.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);
        // The old file name must be read before the field is cleared, because after setIcon it is
        // no longer available for the storage delete.
        final String oldFilename = entity.getIcon();
        entity.setIcon("");
        _entityService.updateEntity(authCtx, entity);
        _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), oldFilename);
    }

    @Override
    public void deleteLogo(final EntityId id)
    {
        final DBEntity entity = _entityService.getByIdNotNull(id);
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        authCtx.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);
        // As with the icon, the logo name is captured before clearing, so the following storage
        // call removes the file the entity pointed to until now.
        final String oldFilename = entity.getLogo();
        entity.setLogo("");
        _entityService.updateEntity(authCtx, entity);
        _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), oldFilename);
    }

    @Override
    public void deleteSlideshowImage(final EntityId id)
    {
        final DBEntity entity = _entityService.getByIdNotNull(id);

        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();

        authCtx.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);
        final String oldFilename = entity.getSlideshowImage();
        entity.setSlideshowImage("");
        _entityService.updateEntity(authCtx, entity);
        _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), oldFilename);
    }

    /**
     * Checks the tab-specific modify action for the PRIVACY tab rather than the general
     * ENTITY_MODIFY, then saves. The context serves only the check and is not passed to the save
     * call.
     */
    @Override
    public void saveEntityExtendedData(final EntityExtendedData entityPrivacySettings)
    {
        DBEntity dbEntity;
        // The entity is loaded here only to build the EntityItem that the permission check needs.
        dbEntity = _entityService.getByIdNotNull(entityPrivacySettings.getEntityId());
        AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        authCtx.check(new EntityItem(dbEntity), Actions.entityModifyTab(TabNameForConfiguration.PRIVACY));
        _entityService.saveEntityExtendedData(entityPrivacySettings);
    }

    @Override
    public ListAndCount<EntityInfo> getInfoForTypes(final ImmutableSet<EntityType> types, final int offset, final int limit)
    {
        return _entityService
            .getEntityInfoForTypes(types, offset, limit, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ListAndCount<EntityInfo> getParentSuggestionsForType(
        final EntityId childId,
        final ImmutableSet<EntityType> parentTypes,
        final ImmutableSet<EntityId> selectedParents,
        final int offset,
        final int numberOfResults)
    {
        // Works in two steps. The parents service first pages through matching parent ids, then
        // the entity service loads the infos for exactly those ids in the same order.
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        final ListAndCount<EntityId> resultIds = _entityParentsService.suggestEntityParents(
            childId,
            parentTypes,
            selectedParents,
            offset,
            numberOfResults,
            authCtx);
        final ImmutableList<EntityInfo> infos = _entityService.getInfosByIdsOrdered(resultIds, authCtx);
        // The total comes from the id page rather than from infos.size(), so it covers the whole
        // match set. For example, offset 20, numberOfResults 10 and a max count of 57 return this
        // page's infos together with the count 57, so the client can page through all matches.
        return new ListAndCount<>(resultIds.getMaxCount(), infos);
    }

    @Override
    public EntityInfo getInfoById(final EntityId id)
    {
        return _entityService.getInfoById(id, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(final ImmutableSet<EntityId> ids)
        throws ServiceException
    {
        return _entityService.getInfoMapByIds(ids, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public EntityId createEntity(final EntityBaseData entityBaseData, final EntityId parentId)
    {
        // The provider's result is held as AuthorizationCheckContextWithUserId here, which the
        // other methods only use as AuthorizationContext, showing the provider returns that
        // narrower type.
        final AuthorizationCheckContextWithUserId auth = _authCtxProvider.getAuthorizationContextForCurrentUser();
        return _entityService.createInheritingEntity(entityBaseData, parentId, auth);
    }

    @Override
    public BreadCrumbViewData breadcrumb(
        final GlobalId itemId,
        @Nullable final EntityId currentEntityId,
        @Nullable final EntityId currentLayoutEntityId)
    {
        // currentEntityId and currentLayoutEntityId may be null and are passed through as they
        // are, since building the trail is left entirely to BreadcrumbService.
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        return _breadcrumbService.breadcrumb(itemId, currentEntityId, currentLayoutEntityId, authCtx);
    }

    @Override
    public ImmutableSet<String> getPrivacySelectedAuthorityNames(final EntityId id, final DBPrivacyType type)
    {
        final AuthorizationContext authCtx = _authCtxProvider.getAuthorizationContextForCurrentUser();
        return _entityService.getPrivacySettings(id, type, authCtx);
    }

    @Override
    public DefaultEntityBaseData defaultNewEntity(
        final EntityId parentId,
        final EntityType entityType,
        final String defaultName,
        final Date defaultDate)
    {
        return _entityService
            .defaultNewEntity(parentId, entityType, defaultName, defaultDate, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ImmutableList<EntityTreeItemData> getDirectChildEntityTree(
        final EntityId parentId,
        final ImmutableSet<EntityType> typesForTree)
    {
        return _hierarchyService
            .getDirectChildEntityTree(parentId, typesForTree, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ImmutableList<EntityTreeItemData> getEntityTreeWithParentNodeByEntityId(
        final EntityId id,
        final ImmutableSet<EntityType> treeEntityTypes)
    {
        return _hierarchyService
            .getEntityTreeWithParentNodeByEntityId(id, treeEntityTypes, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    @Deprecated
    public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsForDynamicAttributes(final ImmutableSet<PersonId> personIds)
    {
        return _profileTeaserService
            .getPersonTeaserForUserWithFullNames(personIds, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ImmutableList<EntityInfo> getAdminInheritanceParentsByEntityId(final EntityId id, final boolean includeOwnEntity)
    {
        // This differs from getMemberInheritanceParentsByEntityId only in the search depth, admin
        // parents here and member parents there. Both pass the same fixed true flag and receive
        // infos sorted by name.
        return _entityService
            .getParentsEntityInfosSortedByName(
                id,
                includeOwnEntity,
                true,
                EntityService.SearchDepth.DIRECT_AND_INDIRECT_ADMIN_PARENTS,
                _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ImmutableList<EntityInfo> getMemberInheritanceParentsByEntityId(final EntityId id, final boolean includeOwnEntity)
    {
        return _entityService
            .getParentsEntityInfosSortedByName(
                id,
                includeOwnEntity,
                true,
                EntityService.SearchDepth.DIRECT_AND_INDIRECT_MEMBER_PARENTS,
                _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public HashMap<EntityId, ImmutableSet<Action>> getAllowedEntitySearchActions(final ImmutableSet<EntityId> entities)
    {
        // Gets the SEARCH_BADGES actions as a multimap and views it as a map of collections. Each
        // value becomes an ImmutableSet, and the lazy transformValues view is copied into a new
        // HashMap. A multimap's asMap() contains only keys with at least one value, so an entity
        // with no allowed action is missing from the result rather than mapped to an empty set.
        // For {A, B} where only A has action x, the result is {A=[x]}.
        return Maps.newHashMap(
            Maps.transformValues(
                getAllowedEntityActions(entities, VisibleActionSet.SEARCH_BADGES).asMap(),
                ACTION_COLLECTION_TO_IMMUTABLE_SET));
    }

    /**
     * Both search-action methods get their allowed-action lookup from here, each passing
     * SEARCH_BADGES with the current user's context.
     */
    @Nonnull
    private ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(
        @Nonnull
        final ImmutableSet<EntityId> entities,
            @Nonnull
            final VisibleActionSet context)
    {
        return _entityService.getAllowedEntityActions(entities, context, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ImmutableSet<Action> getAllowedEntitySearchActions(final EntityId entityId)
    {
        // ImmutableSetMultimap.get returns an empty set for a key without values. So an entity
        // with no allowed action yields an empty set here, never null, whereas the map version
        // leaves such an entity out.
        return getAllowedEntityActions(ImmutableSet.of(entityId), VisibleActionSet.SEARCH_BADGES).get(entityId);
    }

    @Override
    public void updateEntityTitle(final EntityId entityId, final String newTitle)
    {
        _entityService.updateTitle(entityId, newTitle, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public EntityTeaser getTeaser(final EntityId entityId)
    {
        // Requests slideshow teasers for a one-element id list. The first entry is returned, or
        // null when the service returns an empty list.
        final List<EntityTeaser> teasers = _entityTeaserService.getTeasersByIds(
            StaticTeaser.SLIDESHOW_TEASER,
            ImmutableList.of(entityId),
            _authCtxProvider.getAuthorizationContextForCurrentUser());
        if (teasers.isEmpty())
        {
            return null;
        }
        return teasers.get(0);
    }

    @Override
    public HashMap<EntityId, EntityTeaser> getTeaser(final ImmutableSet<EntityId> entityIds)
    {
        // Maps.uniqueIndex keys each teaser by EntityTeaser.TO_ID and throws
        // IllegalArgumentException if two teasers produce the same key. Requested ids without a
        // teaser are simply absent, and the immutable index is copied into a mutable HashMap for
        // the declared return type.
        return new HashMap<>(
            Maps
                .uniqueIndex(
                    _entityTeaserService.getTeasersByIds(
                        StaticTeaser.SLIDESHOW_TEASER,
                        entityIds.asList(),
                        _authCtxProvider.getAuthorizationContextForCurrentUser()),
                    EntityTeaser.TO_ID));
    }

    @Override
    public EntityStatistics getStatisticsById(final EntityId entityId)
    {
        return _entityService.getStatisticsById(entityId, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(final EntityId entityId)
    {
        return _entityService.getEntityInfoTabPrivacySettings(entityId, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ImmutableSet<String> getEntityAnchors(final EntityId entityId)
    {
        // Reuses the batch anchor lookup with a one-element set and picks out that id's entry.
        return _entityAnchorService.getAnchors(ImmutableSet.of(entityId), _authCtxProvider.getAuthorizationContextForCurrentUser())
            .get(entityId);
    }

    @Override
    public HashMap<EntityId, ImmutableSet<String>> getEntityAnchors(final ImmutableSet<EntityId> entities)
    {
        // asMap() presents the anchors as a map from entity id to a collection of anchor names.
        // Each collection is then copied into an ImmutableSet by applySafe, and the lazy
        // transformValues view is materialized into a HashMap before it is returned.
        final ImmutableMap<EntityId, Collection<String>> anchors =
            _entityAnchorService.getAnchors(entities, _authCtxProvider.getAuthorizationContextForCurrentUser()).asMap();
        return new HashMap<>(
            Maps.transformValues(anchors, new NullPermeableFunction<Collection<String>, ImmutableSet<String>>()
            {
                @Override
                protected ImmutableSet<String> applySafe(final Collection<String> input)
                {
                    return ImmutableSet.copyOf(input);
                }
            }));
    }

    @Override
    public EntityTab getTabForHash(final EntityId entityId, final String hash)
    {
        // Resolving a hash to a tab is done entirely by the anchor service. This method only adds
        // the current user's context.
        return _entityAnchorService.getTabForHash(entityId, hash, _authCtxProvider.getAuthorizationContextForCurrentUser());
    }
}
