/*
 * Declares the operations of a service over DBEntity records keyed by EntityId: lookups, creation,
 * update and deletion, searches up the parent graph steered by caller-supplied SearchPredicates,
 * and conversion into view models such as EntityInfo and EntityBadge. Many operations take an
 * authorization context, in variants that carry a user id, a locale or search data, so the
 * caller's identity travels with each call. The type-level ParametersAreNonnullByDefault makes
 * every parameter non-null unless it is marked Nullable. Returns marked CheckForNull may be null
 * and callers must test them, while Nonnull returns need no check.
 */
package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoSetters;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Many results are Guava immutable collections, so callers cannot modify them and must copy them
 * before changing anything; a few methods return plain Map, Set, List or Iterator instead.
 */
@ParametersAreNonnullByDefault
public interface EntityService {
    /**
     * Selects which parent chain is followed; getAllParents and getParentsEntityInfosSortedByName
     * take it as a parameter.
     */
    enum SearchDepth {
        DIRECT_AND_INDIRECT_ADMIN_PARENTS, DIRECT_AND_INDIRECT_MEMBER_PARENTS
    }

    /**
     * Callback pair passed to the searchParents and searchParentsWithDepth overloads; both methods
     * get the same three arguments and each returns its own boolean, so the two decisions are made
     * separately for every entity visited.
     */
    @ParametersAreNonnullByDefault
    public interface SearchPredicates {
        /**
         * parent is Nullable here even though the interface default is non-null, so
         * implementations must handle a null parent.
         */
        boolean expand(DBEntity entity, int depth, @Nullable EntityId parent);

        boolean isResult(DBEntity entity, int depth, @Nullable EntityId parent);
    }

    /**
     * Both the argument and the result may be null; getByIdNotNull is the counterpart for callers
     * that hold a non-null id and need a non-null result.
     */
    @CheckForNull
    DBEntity getById(@Nullable EntityId entityId);

    @Nonnull
    DBEntity getByIdNotNull(EntityId entityId);

    /**
     * Returns a mutable Map rather than an immutable type.
     */
    Map<EntityId, DBEntity> getByIds(Set<EntityId> ids);

    /**
     * parent may be null.
     */
    EntityId createInheritingEntity(EntityBaseData entityBaseData, @Nullable EntityId parent, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Either privacy list may be null, but entityAttributes may not, so pass an empty
     * ImmutableList when there are no attributes; ignorePermissionForParentEntity is passed as a
     * plain flag.
     */
    @Nonnull
    EntityId createEntity(DBEntity entity, @Nullable ImmutableList<DBPrivacySelection> dbPrivacySelections,
                          @Nullable ImmutableList<DBEntityLinkedEntityPrivacy> dbLinkedEntityPrivacies,
                          ImmutableList<DynamicAttributeEditModel> entityAttributes,
                          AuthorizationCheckContextWithUserId authorizationCheckContext, boolean ignorePermissionForParentEntity);

    /**
     * Same parameters as createEntity with a PersonId creator inserted after entity; the
     * authorization context is still passed separately from that creator.
     */
    @Nonnull
    EntityId createEntityForDifferentUser(DBEntity entity, PersonId creator, @Nullable ImmutableList<DBPrivacySelection> dbPrivacySelections,
                          @Nullable ImmutableList<DBEntityLinkedEntityPrivacy> dbLinkedEntityPrivacies,
                          ImmutableList<DynamicAttributeEditModel> entityAttributes,
                          AuthorizationCheckContextWithUserId authorizationCheckContext, boolean ignorePermissionForParentEntity);

    /**
     * May return null, so callers must handle an absent result.
     */
    @CheckForNull
    EntityInfo getInfoById(EntityId entityId, AuthorizationCheckContextWithLocale authorizationCheckContext);

    @CheckForNull
    EntityBadge getBadgeById(EntityId entityId, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Unlike getInfoById and getBadgeById, this result is declared Nonnull.
     */
    @Nonnull
    EntityStatistics getStatisticsById(EntityId entityId, AuthorizationCheckContextWithUserId authorizationCheckContext);

    void deleteEntity(EntityId entityId, AuthorizationCheckContextWithUserId authorizationCheckContext);

    void deleteEntitiesWithDeactivatedTypes();

    /**
     * Takes a DeletionContext and a set of ids instead of an authorization context, unlike
     * deleteEntity.
     */
    void deleteEntitiesAndDependants(Set<EntityId> entityIds, DeletionContext context);

    /**
     * The context comes first here, the reverse of the order used by most other methods taking a
     * context.
     */
    @Nonnull
    UpdateEntityResponse updateEntity(AuthorizationCheckContextWithUserId authorizationCheckContext, DBEntity updatedEntity);

    @Nonnull
    ImmutableMap<ComponentType, ComponentModel> getVisibleComponentsByEntity(EntityItem entity, SearchAuthorizationCheckContext searchAuthorizationCheckContext);

    @Nonnull
    Map<ComponentType, de.braretix.onx.container.shared.model.ComponentPositionConfig> getAllowedComponentsByEntity(EntityItem entity, AuthorizationCheckContext authorizationCheckContext);

    /**
     * The searchParents family takes one start id or a collection of them and may add an
     * isShortestPathSearch flag; the WithDepth variants yield each DBEntity wrapped in
     * ObjectWithDepth.
     */
    Iterator<DBEntity> searchParents(EntityId startFrom, SearchPredicates searchPredicates);

    Iterator<DBEntity> searchParents(Collection<EntityId> startFrom, SearchPredicates searchPredicates);

    /**
     * May return null, while searchShortesPathToRootEntity carries no nullability annotation on
     * its result.
     */
    @CheckForNull
    List<EntityId> searchPathFromEntityToEntity(EntityId startFrom, EntityId toEntity);

    List<EntityId> searchShortesPathToRootEntity(EntityId startFrom);

    Iterator<DBEntity> searchParents(Collection<EntityId> startFrom, SearchPredicates searchPredicates, boolean isShortestPathSearch);

    Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(EntityId startFrom, SearchPredicates searchPredicates);

    Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(EntityId startFrom, SearchPredicates searchPredicates, boolean isShortestPathSearch);

    Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(Collection<EntityId> startFrom, SearchPredicates searchPredicates);

    Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(Collection<EntityId> startFrom, SearchPredicates searchPredicates, boolean isShortestPathSearch);

    /**
     * Keyed by EntityId, so results come back unordered relative to the input set.
     */
    ImmutableMap<EntityId, EntityBadge> getBadgesByIds(Set<EntityId> entityIds, AuthorizationCheckContextWithUserId authorizationCheckContextWithUserId);

    /**
     * Takes an Iterable and returns a list, unlike getInfoMapByIds, which takes a Set and returns
     * a map.
     */
    @Nonnull
    ImmutableList<EntityInfo> getInfosByIdsOrdered(Iterable<EntityId> ids, AuthorizationCheckContextWithLocale authorizationCheckContext);

    @Nonnull
    ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(Set<EntityId> ids, AuthorizationCheckContextWithLocale authorizationCheckContext);

    boolean isEntityComponentVisible(EntityId entityId, ComponentType componentType);

    @Nonnull
    Map<ComponentType, DBEntityComponent> getComponentsByEntity(DBEntity entity);

    /**
     * Batch form of getComponentsByEntity, returning one table with a row for each entity id and a
     * column for each component type.
     */
    @Nonnull
    ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntities(Map<EntityId, DBEntity> entities);

    /**
     * Two boolean switches and a SearchDepth select the traversal; each element carries its depth
     * through ObjectWithDepth.
     */
    Iterator<ObjectWithDepth<DBEntity>> getAllParents(EntityId startFrom, boolean includeSelf, boolean skipCachedItems,
            SearchDepth searchDepth);

    /**
     * Returns a list multimap, so one EntityId can map to several DBEntityLinkedEntityPrivacy
     * values.
     */
    @Nonnull
    ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy>  getEntityLinkedEntityPrivacies(Map<EntityId, DBEntity> infoMapForSetters);

    @Nonnull
    ImmutableSet<EntityId> getEntityIdsByType(EntityType eventSeries);

    boolean isEntityInThePast(DBEntity entity);

    boolean isEntityClosed(DBEntity entity);

    ImmutableSet<EntityId> getDirectChildEntityIds(EntityId entityId);

    /**
     * Batch lookup whose multimap may hold several DBEntityLink values per requested id.
     */
    @Nonnull
    ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(Set<EntityId> entityIds);

    /**
     * Reports refusal by throwing LinkedEntityNoPermission instead of returning a value;
     * parentEntityId may be null.
     */
    void checkParentEntityAssignmentAllowed(@Nullable EntityId parentEntityId, EntityType subEntityType,
        ImmutableSet<EntityId> allowedParentEntityIds, AuthorizationCheckContextWithUserId authorizationCheckContext) throws LinkedEntityNoPermission;

    /**
     * Result pairs each EntityId with a set of EntityType values, so a key maps to no duplicate
     * types.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityType> filterAllowedChildEntityTypes(Set<EntityType> entityTypes, Set<EntityId> allowedParentEntityIds,
        AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * May return null when no id is returned for the given q and entityType.
     */
    @CheckForNull
    EntityId getIdByNameAndType(String q, EntityType entityType);

    /**
     * entityId may be null.
     */
    void setEntityComponentPositions(@Nullable EntityId entityId, Iterable<ComponentPositionConfig> positions,
                                     AuthorizationCheckContext authorizationCheckContext);

    /**
     * offset and limit select the page, and ListAndCount carries that page together with a count.
     */
    ListAndCount<EntityInfo> getEntityInfoForTypes(ImmutableSet<EntityType> requestedTypes, int offset, int limit, SearchAuthorizationCheckContext searchAuthorizationCheckContext);

    /**
     * Pages with offset and limit like getEntityInfoForTypes and can throw ServiceException.
     */
    @Nonnull
    ListAndCount<EntityBadgeWithRole> getBadgesWithRoleByEntityTypeAndPerson(EntityType entityType, PersonId person, int offset, int limit, AuthorizationCheckContextWithUserId authorizationCheckContext) throws ServiceException;

    /**
     * newDescription may be null; can throw InvalidIDException, and isServiceCall is a plain flag
     * also seen on updateEntityBaseData.
     */
    @Nonnull
    UpdateEntityResponse updateEntityDescription(AuthorizationCheckContextWithUserId authorizationCheckContext, EntityId entityId, @Nullable String newDescription, boolean isServiceCall) throws InvalidIDException;

    /**
     * Single-type overload returning a set; the overload below takes several types and returns the
     * names grouped by DBPrivacyType in a set multimap.
     */
    @Nonnull
    ImmutableSet<String>  getPrivacySelectedAuthorityNames(EntityItem entity, DBPrivacyType privacyType);

    @Nonnull
    ImmutableSetMultimap<DBPrivacyType, String>  getPrivacySelectedAuthorityNames(EntityItem entity, Set<DBPrivacyType> privacyTypes);

    @Nonnull
    ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthoritiesFromDB(Set<EntityId> entityIds);

    /**
     * Returns a plain List built from the selected names and one DBPrivacyType.
     */
    @Nonnull
    List<DBPrivacySelection> createPrivacySelection(ImmutableSet<String> selected, DBPrivacyType dbPrivacyType);

    @Nonnull
    UpdateEntityResponse updateEntityBaseData(AuthorizationCheckContextWithUserId authorizationCheckContext, EntityBaseData entityBaseData, boolean isServiceCall);

    void saveEntityExtendedData(EntityExtendedData entityExtendedData);

    /**
     * parentId, locale and startTime may each be null, yet the result is Nonnull.
     */
    @Nonnull
    DefaultEntityBaseData defaultNewEntity(@Nullable EntityId parentId, EntityType entityType, @Nullable String locale, @Nullable Date startTime, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Takes DBEntity objects rather than ids and returns them keyed by EntityId.
     */
    @Nonnull
    ImmutableMap<EntityId, EntityInfo> createInfos(Iterable<DBEntity> entityIds, AuthorizationCheckContextWithLocale authorizationCheckContext);

    @Nonnull
    ImmutableSet<JucoConstraintViolation> validateEntityBaseData(EntityBaseData entityBaseData, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Two boolean switches and a SearchDepth shape the result, which is returned as a list ordered
     * by name.
     */
    ImmutableList<EntityInfo> getParentsEntityInfosSortedByName(EntityId selectedEntityId, boolean sortDescending, boolean adminsOnly, SearchDepth withAllPincipalsExceptCreator, AuthorizationCheckContextWithLocale authorizationCheckContext);

    void modifyPrivacyForImport(DBEntity entity, DBPrivacyType dbPrivacyType, ImmutableSet<String> displayedValue);

    @Nonnull
    MenuCreateEntityInfo getPageMenuCreateEntityInfo(AuthorizationCheckContext authorizationCheckContext);

    @Nonnull
    ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(Set<EntityId> entityIds, VisibleActionSet allowedActions, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Overload taking a map of SubscriptionStatus keyed by any ItemId subtype in addition to the
     * arguments of the shorter form.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(Set<EntityId> entityIds, VisibleActionSet allowedActions, Map<? extends ItemId, SubscriptionStatus> subscriptionStatuses, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Uses AuthorizationContextWithUserId, not the check-context type used by most methods, and
     * returns a status for each entity id.
     */
    ImmutableMap<EntityId, MyMemberStatus> getMyMemberStatus(AuthorizationContextWithUserId authCtx, Map<EntityId, DBEntity> entitiesById);

    /**
     * locale may be null and the result may be null, so callers must handle a missing string.
     */
    @CheckForNull
    String getLocalizedDurationString(DBEntity entity, @Nullable String locale);

    void updateTitle(EntityId entityId, String newTitle, AuthorizationCheckContextWithUserId authorizationCheckContext);

    @Nonnull
    EntityBadge createPlaceholder(DBEntity entity, AuthorizationContextWithLocale authorizationContext);

    /**
     * Returns nothing and writes its output through the supplied EntityInfoSetters.
     */
    void copyDBToInfo(DBEntity dbEntity, EntityInfoSetters setters);

    @Nonnull
    EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(EntityId mainEntityId, AuthorizationCheckContext authorizationCheckContext);

    @Nonnull
    ImmutableSet<String> getPrivacySettings(EntityId entityId, DBPrivacyType entityTypeSpecific, AuthorizationCheckContext authorizationCheckContext);

    /**
     * The version is a plain int.
     */
    void updateLastDriveChangeVersion(EntityId entityId, int updateToVersion);

    /**
     * Returns the set of tabs computed from the entity type, the allowed actions and the privacy
     * entries keyed by EntityType.
     */
    ImmutableSet<EditEntityHistoryTokenTabName>  getVisibleEntityEditTabs(EntityType entityType, ImmutableSet<Action> allowedActions,
        ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> priorities);

    @Nonnull
    Set<EntityId> getAllForTenant(TenantId tenantId);

    /**
     * Both the tenant id and the returned name may be null.
     */
    @CheckForNull
    String getTenantName(@Nullable TenantId tenantId);

    /**
     * The Nonnull on the parameter restates the interface default.
     */
    boolean visibleForAllPersons(@Nonnull DBEntity entity);
}
