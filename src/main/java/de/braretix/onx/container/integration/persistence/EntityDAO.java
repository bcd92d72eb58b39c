package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * The interface-wide non-null default means every parameter below must be non-null unless marked
 * otherwise; only return values carry explicit annotations, with CheckForNull on the two
 * single-entity lookups that report absence as null and Nonnull on the collection results, which
 * report absence as an empty collection instead.
 */
@ParametersAreNonnullByDefault
public interface EntityDAO {

  /**
   * Get the entity with the given ID.
   *
   * @param id the ID
   * @return the entity or null if it does not exist
   */
  @CheckForNull
  DBEntity getEntityById(EntityId id);

  /**
   * Get all existing entities with the given IDs.
   *
   * @param ids the IDs of the entities
   * @return the found entities, keyed by their ID
   */
  @Nonnull
  ImmutableMap<EntityId, DBEntity> getEntitiesByIds(Set<EntityId> ids);

  /**
   * Insert an entity.
   *
   * @param entity the entity to insert
   */
  void insertEntity(DBEntity entity);

  /**
   * Delete an entity without any children.
   *
   * @param id the entity's ID.
   */
  default void deleteEntity(EntityId id) {
    // Delegates so that the single-entity and bulk deletes share one code path; Set.of rejects a
    // null id with a NullPointerException before anything reaches the store, and it only ever
    // hands over a one-element set.
    deleteEntities(Set.of(id));
  }

  /**
   * Delete entities without any children.
   *
   * @param ids the entity IDs.
   */
  void deleteEntities(Set<EntityId> ids);

  /**
   * update an entity.
   *
   * @param entity the entity to update
   */
  void updateEntity(DBEntity entity);

  /**
   * Get components by entity ID and type.
   *
   * @param entityIds the entities whose components are returned.
   * @return all components for the entities.
   */
  @Nonnull
  ImmutableTable<EntityId, ComponentType, DBEntityComponent>
      getComponentsByEntityIds(Set<EntityId> entityIds);

  /**
   * Add multiple components to entities.
   *
   * @param components the components to add.
   */
  void addComponentToEntities(Iterable<DBEntityComponent> components);

  /**
   * Takes the whole component rather than an id and a position, so implementations read the
   * position, and whatever key identifies the row, from the passed value.
   */
  void updateComponentPosition(DBEntityComponent component);

  /**
   * Map the ids of entities that may be seen by the given entity.
   *
   * @param entityId the entity that is linked to the "allowed" entities
   * @param list     the entity linked ids to save
   */
  void saveEntityLinkedEntityPrivacy(EntityId entityId, List<DBEntityLinkedEntityPrivacy> list);

  /**
   * Get all ids of entities that may be seen by the given entities.
   *
   * @param onxIdIn the entities that are linked to the "allowed" entities
   * @return all entities that may be seen by the given entities.
   */
  @Nonnull
  ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy>
      getEntityLinkedEntityPrivacyByEntityIds(Set<? extends EntityId> onxIdIn);

  /**
   * find all entity ids by type.
   *
   * @param entityType the type to look for.
   * @return all entity ids of the given type.
   */
  @Nonnull
  ImmutableSet<EntityId> getEntityIdsByType(EntityType entityType);

  /**
   * Get all children of the entity with the given ID. This will not include the
   * entity itself.
   *
   * @param parentOnxId the entity that is the parent of the children to return
   * @return the ids of all children or an empty set if no children were found.
   */
  @Nonnull
  ImmutableSet<EntityId> getChildEntityIds(EntityId parentOnxId);

  /**
   * Get the direct child entities for the given entities.
   *
   * @param parentIds the ids of the parent entities.
   * @return multimap with parent entity id as key and a list of direct children as values.
   */
  @Nonnull
  ImmutableListMultimap<EntityId, DBEntityLink>
      getDirectChildEntities(Set<EntityId> parentIds);

  /**
   * Get entities of the given type in paged mode.
   *
   * @param entityType the type to look up.
   * @param offset     the offset in the number of rows.
   * @param rowLimit   the maximum number of rows to return.
   * @return the list of entity ids.
   */
  @Nonnull
  List<EntityId> getEntityOfType(EntityType entityType, int offset, int rowLimit);

  /**
   * Get the onxId of an entity via its name and the entity type.
   *
   * @param entityName the name of the entity.
   * @param entityType the type of the entity to find.
   * @return the onxId of the entity or null if it has not been found.
   */
  @CheckForNull
  EntityId getEntityIdByNameAndType(String entityName, EntityType entityType);

  /**
   * Save the entity privacies for the given entity. The passed list is the new list
   * of role and person ids that may see the entity.
   *
   * @param onXId    the entity ID.
   * @param asList   the privacies to save.
   */
  void saveEntityPrivacies(
      EntityId onXId,
      List<DBPrivacySelection> asList);

  /**
   * Get the entity privacies for a set of entities.
   *
   * @param entityIds the entities to query.
   * @return the entity privacies for the entities.
   */
  @Nonnull
  List<DBPrivacySelection> getEntityPrivacies(
      Set<? extends EntityId> entityIds);

  /**
   * Synchronize the used entity types with the types that exist.
   *
   * @param entityTypes all existing types.
   */
  void synchronizeEntityTypes(Iterable<? extends EntityType> entityTypes);

  /**
   * For all existing entity type and id, a mapping.
   *
   * @param allTypes the types to look up.
   * @return the set of ids for each type in the set.
   */
  @Nonnull
  ImmutableSetMultimap<EntityType, EntityId> getIdsByTypes(Iterable<EntityType> allTypes);

  /**
   * Update the modify date for a given entity.
   *
   * @param onXId      entity to update
   * @param dateModify the new modify date
   */
  void updateEntityModifyDate(EntityId onXId, DateTime dateModify);

  /**
   * Update the description for a given entity.
   *
   * @param onXId       entity to update
   * @param description the new description
   * @param modifyDate  the date of the modification of the description.
   */
  void updateEntityDescription(EntityId onXId, String description, DateTime modifyDate);

  /**
   * Get all children (or any kind of dependent entities) of the given IDs.
   *
   * @param entityIds     the entity IDs to fetch children for
   * @param relatedTypes  the entity types of the child entities to fetch
   * @param inheritsRole  the inheritance role of the child entities to fetch
   * @return the child entities with their parent id.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityId> getInheritingChildEntities(
      ImmutableSet<EntityId> entityIds,
      ImmutableSet<EntityType> relatedTypes,
      InheritsRole inheritsRole
  );

  /**
   * Count the participants of the given entities.
   *
   * @param entityIds the entities to count participants for.
   * @return the number of participants per entity.
   */
  @Nonnull
  Map<EntityId, Integer> getParticipantsCount(Set<EntityId> entityIds);

  /**
   * Mark entities as having new data from the specified person at the specified time.
   *
   * @param entityIds the entities considered to have new data.
   * @param personId  the person from which the data changed originates.
   * @param date      the time of the change.
   */
  void assignEntities(Set<EntityId> entityIds, PersonId personId, DateTime date);

  /**
   * Mark entities as no longer having new data at the given time.
   *
   * @param entityId the entities considered to no longer have new data.
   * @param date     the time of the change.
   */
  void unassignEntities(Set<EntityId> entityId, DateTime date);

  /**
   * Change the default navigation of an entity.
   *
   * @param entityId          the entity to change default navigations.
   * @param defaultNavigation the navigation target.
   * @param date              the date of the change.
   */
  void setDefaultNavigation(EntityId entityId, boolean defaultNavigation, DateTime date);

  /**
   * Do something for every entity that has data assigned to it.
   *
   * @param something what to do for each entity and user ID.
   * @return the number of things that were done.
   */
  int forAllAssignedEntities(BiConsumer<EntityId, PersonId> something);


  /**
   * Update the last drive change version for this entity.
   *
   * @param entityId entity which gets updated
   * @param version  the new version
   */
  void updateLastDriveChangeVersion(EntityId entityId, int version);

  /**
   * Do something for all entity IDs.
   *
   * @param something something to do for each entity.
   */
  void forAllEntityIds(Consumer<EntityId> something);

  /**
   * Do something for all entities.
   *
   * @param something something to do for each entity.
   * @return the number of entities for which something was done.
   */
  int forAllEntities(EntityConsumer something);

  /**
   * @param tenantId the tenant whose entities are returned.
   * @return all entities of the tenant.
   */
  @Nonnull
  Set<EntityId> getAllForTenant(TenantId tenantId);

  /**
   * Lets forAllEntities hand four values per entity to the callback without building an
   * intermediate object per row; as a functional interface it can be supplied as a lambda or
   * method reference.
   */
  @FunctionalInterface
  @ParametersAreNonnullByDefault
  interface EntityConsumer {
    /**
     * Under the enclosing non-null default, all four arguments are expected to be present, so
     * callbacks need no null checks on the entity name, type or person.
     */
    void accept(EntityId entityId, String entityName, EntityType entityType, PersonId personId);
  }
}
