/*
 * Builds the EntityDetails view of one entity for the calling user. It combines the allowed
 * actions, subscription and membership state, visible child counts, options menu items,
 * inherited-admin and inherited-member flags, version data and the assignee. getDetailsById loads
 * the entity and hands it to createDetails, which checks for ENTITY_READ_DETAILS before doing any
 * further work. Without that action, the user's subscription to the entity is removed and an
 * exception carrying a placeholder is thrown instead of returning details. Most helpers call
 * batch-style services with a single-element set or map and then read back this entity's entry by
 * its id.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.OptionsItem;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.survey.business.SurveyService;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityDetailsServiceImpl implements EntityDetailsService {

    @Autowired
    private EntityService _entityService;
    @Autowired
    private EntityChildrenService _entityChildrenService;
    @Autowired
    private LikeService _likeService;
    @Autowired
    private EntityConfigService _entityConfig;

    @Autowired
    private EntityVersionService _entityVersionService;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private AlbumService _albumService;

    @Autowired
    private SurveyService _surveyService;

    /**
     * Returns the details of the entity described by <code>id</code> if this request is from a person that
     * is allowed to read them.
     *
     * @param id   id of the requested entity
     * @param auth context of the operation
     * @return entity details if successful
     * @throws EntityDetailsNotVisibleException if the detailed data of the requested is not visible for the given context.
     */
    @Override
    public EntityDetails getDetailsById(EntityId id, AuthorizationContext auth)
            throws EntityDetailsNotVisibleException {
        final DBEntity db = _entityService.getByIdNotNull(id);
        // The DB row is wrapped as an EntityItem because createDetails and the options and
        // component lookups work on the item rather than the raw row.
        final EntityItem item = new EntityItem(db);
        return createDetails(auth, item);
    }

    /**
     * Final and protected, so subclasses can reuse the full details build but cannot change it.
     * The permission check happens before the child counts, options and versions are loaded, so a
     * denied caller only triggers the subscription, action and membership lookups.
     */
    @Nonnull
    protected final EntityDetails createDetails(
            @Nonnull AuthorizationContext authorizationContext,
            @Nonnull EntityItem item
    ) throws EntityDetailsNotVisibleException {
        DBEntity entity = item.getEntity();
        // Fetched first because the action check and the not-visible exception both need it.
        SubscriptionStatus subscriptionStatus = getSubscriptionStatus(entity, authorizationContext);
        EntityId entityId = entity.getId();

        // The batch API is called with one id and one subscription entry. OPTIONS_MODULE limits
        // which actions are evaluated.
        ImmutableSetMultimap<EntityId, Action> actions = _entityService.getAllowedEntityActions(
                ImmutableSet.of(entityId),
                VisibleActionSet.OPTIONS_MODULE,
                ImmutableMap.of(entityId, subscriptionStatus),
                authorizationContext
        );
        // ImmutableSetMultimap.get returns an empty set for an absent key, so an entity with no
        // allowed actions falls into the not-visible branch below rather than failing with a null.
        ImmutableSet<Action> permissions = actions.get(entityId);

        // Computed before the visibility check because the exception needs it too. checkNotNull
        // throws NullPointerException if the membership service returns no entry for this id.
        MyMemberStatus myMembership = Preconditions.checkNotNull(_entityService.getMyMemberStatus(
                authorizationContext,
                ImmutableMap.of(entityId, entity)
        ).get(entityId));

        // Removing the subscription uses the person-independent context. The exception still
        // carries permissions, subscription status and membership, so callers can render a
        // restricted view.
        if (!permissions.contains(StaticEntityAction.ENTITY_READ_DETAILS)) {
            PersonId userId = authorizationContext.getUserId();
            ImmutableSetMultimap<EntityId, PersonId> unset = ImmutableSetMultimap.of(entityId, userId);
            _likeService.removeUnallowedSubscriptions(unset, authorizationContext.getPersonIndependentAuthorizationContext());
            throw new EntityDetailsNotVisibleException(
                    _entityService.createPlaceholder(entity, authorizationContext),
                    permissions,
                    subscriptionStatus,
                    myMembership
            );
        }

        // Loaded once and shared by the options items and the profile count.
        ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> visibleChildrenCount = getVisibleChildrenCount(authorizationContext, entityId);
        // Only the total number of results is read. The search is limited to the hierarchy filter
        // types configured for this entity's type and to non-archived children.
        int visibleHierarchyChildrenCount = _entityChildrenService.findVisibleDirectChildren(
                entity.getId(),
                _entityConfig.getHierarchyFilterTypes(entity.getType()),
                ImmutableList.of(ArchiveSubFilter.NON_ARCHIVED),
                null,
                0,
                0,
                authorizationContext
        ).getNumberOfResults();

        EntityDetails entityDetails = new EntityDetails(
                entity,
                myMembership,
                getOptionsItems(authorizationContext, visibleChildrenCount, item),
                getProfileCount(visibleChildrenCount),
                visibleHierarchyChildrenCount
        );
        // Can throw PermissionDeniedException when the user has no current version of the entity,
        // which aborts the whole details build.
        copyDBToDetails(authorizationContext, item, entityDetails);

        entityDetails.setMay(permissions);
        entityDetails.setSubscriptionStatus(subscriptionStatus);
        entityDetails.setApp(CoreApp.SOCIAL);
        return entityDetails;
    }

    @ParametersAreNonnullByDefault
    private int getProfileCount(ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> childrenCount) {
        return childrenCount.getOrDefault(StaticFilterType.PROFILES, ImmutableMultiset.of())
                .count(FilterTypeCountType.STANDARD);
    }

    @Nonnull
    private SubscriptionStatus getSubscriptionStatus(
            @Nonnull DBEntity entity,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext
    ) {
        // A single-id batch lookup that returns whatever the map holds for this entity.
        return _likeService.getExplicitSubscriptionStatus(
                        ImmutableSet.of(entity.getId()),
                        authorizationContext
                )
                .get(entity.getId());
    }

    /**
     * Copies data from DB entity <code>db</code> into the DTO.
     *
     * @param authorizationContext Context of this operation
     * @param entityItem         UI entity item
     * @param m                  target details DTO
     */
    private void copyDBToDetails(
            @Nonnull SearchAuthorizationCheckContext authorizationContext,
            @Nonnull EntityItem entityItem,
            @Nonnull EntityDetails m
    ) {
        DBEntity db = entityItem.getEntity();
        // The base info fields are filled first, and the remaining setters add details-only data
        // on top.
        _entityService.copyDBToInfo(db, m);
        m.setLinkedEntities(_entityService.getInfosByIdsOrdered(db.getLinkedEntityIds(), authorizationContext));
        // check each linked entity this is a secondary parent of, and whether
        // inheriting from it is allowed. If so, show this inheritance
        // in the container details view
        Set<EntityId> entityIDs = db.getLinkedEntityIds();
        // The same linked ids are looked up again as a map so that each link row can be joined to
        // its parent's type. Ids missing from the map are skipped by the null check below.
        Map<EntityId, EntityInfo> parentMap = _entityService.getInfoMapByIds(entityIDs, authorizationContext);
        // iterate over all parent entities via the linked entities
        EntityType childType = db.getType();
        // The flags are only ever set to true, so one qualifying link is enough. For example, with
        // two links where the first inherits admins but the configuration disables it for that
        // parent and child type pair, and the second inherits admins with it enabled,
        // showInheritedAdmins ends up true.
        for (DBEntityLink link : db.getLinkedEntities()) {
            EntityInfo parentInfo = parentMap.get(link.getLinkedEntityId());
            // the entity might not be available anymore.
            if (parentInfo != null) {
                EntityType parentType = parentInfo.getType();
                if (link.isInheritsAdmins() && _entityConfig.inheritsAdminEnabled(parentType, childType)) {
                    m.setShowInheritedAdmins(true);
                }
                if (link.isInheritsMembers() && _entityConfig.inheritsMemberEnabled(parentType, childType)) {
                    m.setShowInheritedMembers(true);
                }
            }
        }
        EntityVersionClientModel currentVersionClientModel;
        EntityVersionClientModel lastPublicVersion;
        m.setComponents(_entityService.getVisibleComponentsByEntity(entityItem, authorizationContext));

        EntityVersion currentVersion = _entityVersionService.getCurrentEntityVersionForUser(
                db.getId(), authorizationContext
        );
        // Without a current version visible to the user, the details cannot be built at all.
        if (currentVersion == null) {
            throw new PermissionDeniedException("Failed to load entity version");
        }
        currentVersionClientModel = new EntityVersionClientModel(currentVersion);
        // A published current version is also the last public one, which saves a lookup. Otherwise
        // the public version is looked up and may be null.
        lastPublicVersion = currentVersion.getStatus().isPublished() ?
                currentVersionClientModel :
                getLastPublicVersionClientModel(m.getId(), authorizationContext);

        m.setVersion(currentVersionClientModel);
        m.setLastPublicVersion(lastPublicVersion);

        PersonId assignee = db.getAssignee();
        // The assignee is optional, and the teaser is only loaded when one is set.
        if (assignee != null) {
            m.setAssignee(
                    _profileTeaserService.getPersonTeaserById(assignee, authorizationContext)
            );
        }
    }

    @CheckForNull
    private EntityVersionClientModel getLastPublicVersionClientModel(@Nonnull EntityId entityId, @Nonnull AuthorizationCheckContext auth) {
        // Returns null when the public-versions map has no entry for the entity.
        EntityVersion lastPublicVersion = _entityVersionService.getPublicVersions(
                ImmutableSet.of(entityId),
                auth
        ).get(entityId);

        return lastPublicVersion == null ? null : new EntityVersionClientModel(lastPublicVersion);
    }

    /**
     * Creates the options menu items for the entity page.
     *
     * @param authorizationContext Context of this operation
     * @param visibleChildrenCount counts of the visible children per filter type
     * @param entity               the entity
     * @return A collection of options menu items
     */
    @Nonnull
    private ImmutableList<OptionsItem> getOptionsItems(
            @Nonnull SearchAuthorizationCheckContext authorizationContext,
            @Nonnull ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> visibleChildrenCount,
            @Nonnull EntityItem entity
    ) {
        // Items come in a fixed order: album, survey and document first, then one item per
        // activated entity type in the order the configuration gives.
        ImmutableList.Builder<OptionsItem> result = ImmutableList.builder();

        // One permission check covers all three create actions. The result holds only the actions
        // the user may perform.
        ImmutableSet<Action> mayCreateSet = authorizationContext.may(
                entity,
                ImmutableSet.of(StaticAction.ALBUM_CREATE, StaticAction.DOCUMENT_CREATE, StaticAction.SURVEY_CREATE)
        );

        result.add(createAlbumOptionsItem(mayCreateSet, entity.getId()));
        result.add(createSurveyOptionsItem(mayCreateSet, entity.getId()));
        result.add(createDocumentOptionsItem(mayCreateSet, visibleChildrenCount));

        ImmutableSet<EntityType> entityTypes = _entityConfig.getOrderedActivatedEntityTypes();
        // Computed once, before the loop, so the per-type check is a set lookup.
        ImmutableSet<EntityType> createAllowed = calculateCreateAndAssignAllowed(authorizationContext, entity.getId(), entityTypes);
        for (EntityType entityType : entityTypes) {
            result.add(createEntityOptionsItem(visibleChildrenCount, entityType, createAllowed.contains(entityType)));
        }

        return result.build();
    }

    @Nonnull
    private ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCount(
            @Nonnull SearchAuthorizationCheckContext authorizationContext,
            @Nonnull EntityId entityId
    ) {
        return _entityChildrenService.getVisibleChildrenCounts(
                authorizationContext,
                ImmutableSet.of(entityId)
        );
    }

    /**
     * Calculate which entityTypes out of the entityTypes can be created and assigned in
     * the given entity for the given user.
     *
     * @param authorizationContext Context of this operation
     * @param entityId             the entity
     * @param entityTypes          types to check
     * @return set of entity types which can be created and assigned
     */
    @Nonnull
    private ImmutableSet<EntityType> calculateCreateAndAssignAllowed(
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext,
            @Nonnull EntityId entityId,
            @Nonnull ImmutableSet<EntityType> entityTypes
    ) {
        // Each type is keyed by its create action. Guava's uniqueIndex throws
        // IllegalArgumentException if two types map to the same action. The keys are checked in
        // one may call, and filterKeys keeps the types whose action is allowed. For example, with
        // types A, B and C where the user may create A and B, the set is {A, B}.
        ImmutableMap<DynamicAction, EntityType> createActions = Maps.uniqueIndex(entityTypes, Actions::entityCreate);
        ImmutableSet<Action> createAllowedAction = authorizationContext.may(createActions.keySet());
        ImmutableSet<EntityType> createAllowedEntityTypes = ImmutableSet.copyOf(
                Maps.filterKeys(createActions, Predicates.in(createAllowedAction)).values()
        );

        // Narrows the creatable types to those allowed as children of this entity. For example,
        // {A, B} becomes {A} if only A may be placed under it.
        return _entityService.filterAllowedChildEntityTypes(
                createAllowedEntityTypes,
                ImmutableSet.of(entityId),
                authorizationContext
        ).get(entityId);
    }

    @Nonnull
    private OptionsItem createAlbumOptionsItem(
            @Nonnull ImmutableSet<Action> mayCreateSet,
            @Nonnull EntityId entityId
    ) {
        // The album count is an image count, which is wrapped into a STANDARD-only multiset rather
        // than taken from the visible children counts.
        int count = _albumService.imageCountByParentId(entityId);
        boolean mayCreate = mayCreateSet.contains(StaticAction.ALBUM_CREATE);

        return new OptionsItem(StaticComponentType.ALBUMS, mayCreate, getFilterTypeCount(count));
    }

    @Nonnull
    private OptionsItem createDocumentOptionsItem(
            @Nonnull ImmutableSet<Action> mayCreateSet,
            @Nonnull ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> counts
    ) {
        boolean mayCreate = mayCreateSet.contains(StaticAction.DOCUMENT_CREATE);

        // The document counts are taken directly from the visible children counts, so every count
        // type recorded there is kept. An empty multiset is used when there is no DOCUMENTS entry.
        return new OptionsItem(
                StaticComponentType.DOCUMENT,
                mayCreate,
                counts.getOrDefault(StaticFilterType.DOCUMENTS, ImmutableMultiset.of())
        );
    }

    @Nonnull
    private OptionsItem createEntityOptionsItem(
            @Nonnull ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> counts,
            @Nonnull EntityType entityType,
            boolean creatingAllowed
    ) {
        // The counts are found through the filter type that belongs to the entity type. A missing
        // entry gives an empty multiset.
        return new OptionsItem(
                ComponentTypes.childEntities(entityType),
                creatingAllowed,
                counts.getOrDefault(FilterTypes.getByEntityType(entityType), ImmutableMultiset.of())
        );
    }

    @Nonnull
    private OptionsItem createSurveyOptionsItem(@Nonnull ImmutableSet<Action> mayCreateSet, @Nonnull EntityId id) {
        // The survey count is the number of survey ids under the parent.
        return new OptionsItem(
                StaticComponentType.SURVEY,
                mayCreateSet.contains(StaticAction.SURVEY_CREATE),
                getFilterTypeCount(_surveyService.getSurveyIdsByParentId(id).size())
        );
    }

    @Nonnull
    private ImmutableMultiset<FilterTypeCountType> getFilterTypeCount(int count) {
        // For example, a count of 5 gives STANDARD five times, and 0 gives an empty multiset.
        // Guava's setCount throws IllegalArgumentException for a negative count.
        return ImmutableMultiset
                .<FilterTypeCountType>builder()
                .setCount(FilterTypeCountType.STANDARD, count)
                .build();
    }

}
