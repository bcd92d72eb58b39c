package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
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
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Interface EntityController.
 */
@RemoteServiceRelativePath("/entity")
public interface EntityController extends RemoteService {

  /**
   * Must match the value in RemoteServiceRelativePath above, as both name the same endpoint.
   */
  public static final String URL = "/entity";

  /**
   * Replaces the component layout of the entity with the given positions; the list order is passed
   * to the server as given.
   */
  void setEntityComponentPositions(
    @Nonnull EntityId entityId,
    @Nonnull ImmutableList<ComponentPositionConfig> componentPositionConfigs);

  /**
   * Gets the badges by entity type and person.
   *
   * @param entityType
   *          the entity type
   * @param personId
   *          the person id
   * @return the badges by entity type and person
   */
  @Nonnull
  ListAndCount<EntityBadgeWithRole> getBadgesByEntityTypeAndPerson(
    @Nonnull EntityType entityType,
    @Nonnull PersonId personId,
    final int offset,
    final int limit) throws ServiceException;

  /**
   * Gets the direct child entity tree.
   *
   * @param parent
   *          the parent
   * @return the direct child entity tree
   */
  public ImmutableList<EntityTreeItemData> getDirectChildEntityTree(
    final EntityId parent,
    final @Nonnull ImmutableSet<EntityType> entityTypes) throws ServiceException;

  /**
   * Delete logo.
   *
   * @param entityId
   *          the entity id
   */
  void deleteLogo(final EntityId entityId) throws ServiceException;

  /**
   * Delete icon.
   *
   * @param entityId
   *          the entity id
   */
  void deleteIcon(final EntityId entityId) throws ServiceException;

  /**
   * Delete slideshow image.
   *
   * @param entityId
   *          the entity id
   */
  void deleteSlideshowImage(@Nonnull final EntityId entityId) throws ServiceException;

  /**
   * Builds breadcrumb data for the current entity, given its global id and parent.
   */
  public BreadCrumbViewData breadcrumb(
    final GlobalId globalId,
    EntityId currentEntityId,
    final EntityId parentEntityId) throws ServiceException;

  /**
   * Save entity extended data.
   *
   * @param entityExtendedData
   *          the entity extended data
   */
  void saveEntityExtendedData(@Nonnull final EntityExtendedData entityExtendedData) throws ServiceException;

  /**
   * Gets the entity infos for the given types.
   *
   * @param entityTypes
   *          the entity types to fetch
   * @param offset
   *          the offset
   * @return the entity infos for the given types
   */
  @Nonnull
  ListAndCount<EntityInfo> getInfoForTypes(
    @Nonnull ImmutableSet<EntityType> entityTypes,
    final int offset,
    final int limit) throws ServiceException;

  /**
   * Gets the parent suggestions for search.
   *
   * @param entityTypes
   *          allowed parent entity types
   * @param excludedIds
   *          parent entity ids that should be excluded
   * @param offset
   *          the offset
   * @param limit
   *          the limit
   * @return the parent suggestions for search
   */
  @Nonnull
  public ListAndCount<EntityInfo> getParentSuggestionsForType(
    @Nullable final EntityId nullsafeEntityId,
    final @Nonnull ImmutableSet<EntityType> entityTypes,
    final @Nonnull ImmutableSet<EntityId> excludedIds,
    final int offset,
    final int limit) throws ServiceException;

  /**
   * Checks if is entity parent assignment allowed.
   *
   * @param nullableParentId
   *          the parent id
   * @param entityType
   *          the entity type
   * @param entityId
   *          the entity id
   */
  public void checkParentEntityAssigmentAllowed(
    @Nullable EntityId nullableParentId,
    @Nonnull EntityType entityType,
    @Nonnull EntityId entityId) throws ServiceException;

  /**
   * A null entityId is allowed; pathEntityTypes limits which types appear along the path to the
   * parent.
   */
  @Nonnull
  ImmutableList<EntityTreeItemData> getEntityTreeWithParentNodeByEntityId(
    @Nullable EntityId entityId,
    @Nonnull ImmutableSet<EntityType> pathEntityTypes) throws ServiceException;

  /**
   * Gets the entity info by id.
   *
   * @param nullsafeId
   *          the id
   * @return the entity info by id
   */
  @CheckForNull
  EntityInfo getInfoById(final EntityId nullsafeId) throws ServiceException;

  /**
   * Gets the entity info map by ids.
   *
   * @param entityIds
   *          the entity ids
   * @return the entity info map by ids
   */
  @Nonnull
  ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(ImmutableSet<EntityId> entityIds) throws ServiceException;

  /**
   * Gets the entity details by id.
   *
   * @param nullsafeId
   *          the id
   * @return the entity details by id
   */
  EntityDetails getDetailsById(EntityId nullsafeId) throws ServiceException;

  /**
   * Deletes the entity.
   *
   * @param nullsafeId
   *          the id
   */
  void deleteEntity(final EntityId nullsafeId) throws ServiceException;

  /**
   * Updates the entity base data.
   *
   * @param entityBaseData
   *          the entity base data
   */
  UpdateEntityResponse updateEntityBaseData(
    @Nonnull EntityBaseData entityBaseData,
    final boolean createOnNotSaved) throws ServiceException, JucoConstraintViolationException;

  /**
   * Both arguments may be null. Violations of the base data constraints surface as
   * JucoConstraintViolationException rather than a generic ServiceException.
   */
  @Nonnull
  public EntityId createEntity(
    @Nullable final EntityBaseData entityBaseDataUiModel,
    @Nullable final EntityId parentId) throws ServiceException, JucoConstraintViolationException;

  /**
   * createOnNotSaved, as in updateEntityBaseData, tells the server whether to create an entity
   * that has not been saved yet.
   */
  UpdateEntityResponse updateEntityDescription(
    final EntityId nullsafeId,
    final String description,
    final boolean createOnNotSaved) throws ServiceException;

  /**
   * fetch the selected list of authority names.
   *
   * @param nullsafeId
   *          id
   * @param dbPrivacyType
   *          type
   * @return list of names
   */

  @Nonnull
  ImmutableSet<String> getPrivacySelectedAuthorityNames(
    final @Nonnull EntityId nullsafeId,
    final @Nonnull DBPrivacyType dbPrivacyType) throws ServiceException;

  /**
   * Default a new newly entity.
   *
   * @param parentId
   *          the parent id
   * @param entityType
   *          the entity type
   * @param title
   *          the title
   * @param defaultDate
   *          the default date
   * @return the default entity base data
   */
  @Nonnull
  DefaultEntityBaseData defaultNewEntity(
    @Nullable final EntityId parentId,
    final @Nonnull EntityType entityType,
    final @Nullable String title,
    final @Nullable Date defaultDate) throws ServiceException;

  /**
   * Validate the entity base data.
   *
   * @param data
   *          the entity base data
   * @return empty set if valid
   */
  @Nonnull
  ImmutableSet<JucoConstraintViolation> validateEntityBaseData(@Nonnull EntityBaseData data);

  /**
   * Gets a map with key=personId, value=personTeaserModel for persons maintained
   * as "dynamic attribute"
   *
   * @param personIds
   *          Set of person ids
   * @return the person teaser models by person id
   */
  @Nonnull
  @Deprecated
  public Map<PersonId, PersonTeaserModel> getPersonTeaserModelsForDynamicAttributes(
    @Nonnull ImmutableSet<PersonId> personIds);

  /**
   * useFallback is passed straight to the server; the list order reflects the inheritance chain as
   * returned.
   */
  @Nonnull
  ImmutableList<EntityInfo> getAdminInheritanceParentsByEntityId(
    final @Nonnull EntityId nullsafeId,
    final boolean useFallback);

  /**
   * Member counterpart of getAdminInheritanceParentsByEntityId, with the same useFallback
   * semantics.
   */
  @Nonnull
  ImmutableList<EntityInfo> getMemberInheritanceParentsByEntityId(
    final @Nonnull EntityId nullsafeId,
    final boolean useFallback);

  /**
   * Batch form returns a mutable HashMap keyed by entity id. Callers should not assume every
   * requested id appears as a key.
   */
  @Nonnull
  public HashMap<EntityId,ImmutableSet<Action>> getAllowedEntitySearchActions(@Nonnull ImmutableSet<EntityId> entityIds);
  
  /**
   * Single-entity form of the batch lookup above.
   */
  @Nonnull
  public ImmutableSet<Action> getAllowedEntitySearchActions(@Nonnull EntityId entityId);

  void updateEntityTitle(@Nonnull EntityId nullsafeId, @Nonnull String title) throws ServiceException;

  /**
   * Batch teaser lookup returning a HashMap. The single-id overload below may return null, so ids
   * without a teaser can be missing here.
   */
  @Nonnull
  HashMap<EntityId, EntityTeaser> getTeaser(@Nonnull ImmutableSet<EntityId> entityIds);

  @CheckForNull
  EntityTeaser getTeaser(EntityId nullsafeId);

  @Nonnull
  EntityStatistics getStatisticsById(@Nonnull EntityId nullsafeId);

  /**
   * The id may be null here, unlike the other lookups, and the result carries no nullness
   * annotation.
   */
  EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(EntityId nullableEntityId);

  @Nonnull
  public ImmutableSet<String> getEntityAnchors(@Nonnull EntityId entityId);

  /**
   * Batch form of getEntityAnchors, keyed by entity id.
   */
  @Nonnull
  public HashMap<EntityId, ImmutableSet<String>> getEntityAnchors(@Nonnull ImmutableSet<EntityId> entityIds);

  /**
   * Resolves a URL hash fragment to a tab of the entity; null when no tab matches the hash.
   */
  @CheckForNull
  public EntityTab getTabForHash(@Nonnull final EntityId nullsafeId, @Nonnull final String hash);

}
