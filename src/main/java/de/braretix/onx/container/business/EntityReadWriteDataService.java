package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Read and write access to the stored entities; every write drops the changed entities from the
 * entity cache.
 */
public interface EntityReadWriteDataService extends EntityReadDataService {

    /**
     * Deletes the entities and drops them from the cache.
     */
    void deleteEntities(@Nonnull Set<EntityId> entityIds);

    /**
     * Deletes the entity and drops it from the cache.
     */
    void deleteEntity(@Nonnull EntityId entityId);

    /**
     * Drops the entities from the entity cache only.
     */
    void deleteEntityCache(@Nonnull Set<EntityId> entityIds);

    /**
     * The privacy settings of the linked entities (parents) of the given entities, by entity.
     */
    @Nonnull
    ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacyByIds(
            @Nonnull Set<EntityId> entityIds);

    /**
     * The selected roles of the privacy settings of the given entities, by entity.
     */
    @Nonnull
    ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthorities(@Nonnull Set<EntityId> entityIds);

    /**
     * Replaces the privacy settings of the entity by the given ones.
     */
    void saveEntityPrivacies(@Nonnull EntityId entityId, @Nonnull List<DBPrivacySelection> privacies);

    /**
     * Stores position, order, visibility and title of a component of an entity.
     */
    void updateComponentPosition(@Nonnull DBEntityComponent component);

    /**
     * Stores the base data of the entity.
     */
    void updateEntity(@Nonnull DBEntity entity);

    /**
     * Stores the description of the entity together with its new modify date.
     */
    void updateEntityDescription(@Nonnull EntityId entityId, @Nonnull String description, @Nonnull DateTime modifyDate);

    /**
     * Stores the new modify date of the entity.
     */
    void updateEntityModifyDate(@Nonnull EntityId entityId, @Nonnull DateTime modifyDate);

    /**
     * Stores the version of the last drive change that went into a version of the entity.
     */
    void updateLastDriveChangeVersion(@Nonnull EntityId entityId, int lastDriveChangeVersion);
}
