/*
 * Links entity versions to drive changes in the "EntityVersionDriveChange" namespace. Lookups go
 * from versions to one change each, from changes to their versions, and from entities to the
 * changes of their versions. The three setters each clear the affected rows and then insert new
 * ones: for one version, for an entity's first version, or for all versions of an entity. Empty id
 * sets return an empty result, or skip the delete, without a query.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityVersionDriveChangeDAO} (namespace "EntityVersionDriveChange";
 * rows of entity version id and drive change id).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionDriveChangeDAO implements EntityVersionDriveChangeDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityVersionDriveChangeDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityVersionDriveChange");
    }

    @Override
    public ImmutableMap<EntityVersionId, DriveChangeId> getDriveChangesForEntityVersions(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Each row gives one entry, with the entityVersionId column as key and driveChangeId as
        // value.
        return _statementBuilder.select("getDriveChangesForEntityVersions").partition("versionIds", versionIds)
                .asMap("entityVersionId", "driveChangeId");
    }

    @Override
    public ImmutableSetMultimap<DriveChangeId, EntityVersionId> getEntityVersionsForDriveChanges(final Set<DriveChangeId> changeIds) {
        if (changeIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Keyed by drive change, since one change can be linked to several versions; each key's
        // versions form a set.
        return _statementBuilder.select("getEntityVersionsForDriveChanges").partition("changeIds", changeIds)
                .asSetMultimap("driveChangeId", "entityVersionId");
    }

    @Override
    public ImmutableSetMultimap<EntityId, DriveChangeId> getDriveChangesForEntity(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Groups drive change ids under their entityId column; a change id repeated for one entity
        // appears once in its set.
        return _statementBuilder.select("getDriveChangesForEntities").partition("entityIds", entityIds)
                .asSetMultimap("entityId", "driveChangeId");
    }

    @Override
    public void setDriveChangeForVersion(final EntityVersionId versionId, final DriveChangeId changeId) {
        // The delete must come before the insert; in reverse order it would remove the row the
        // insert just wrote.
        _statementBuilder.delete("deleteDriveChangeOfVersion").param("versionId", versionId);
        _statementBuilder.insert("insertDriveChangeOfVersion").param("versionId", versionId, "changeId", changeId);
    }

    @Override
    public void setInitialDriveChangeVersion(final EntityId entityId, final DriveChangeId changeId) {
        // Both statements take only the entity id and act on its first version; no version id is
        // passed.
        _statementBuilder.delete("deleteDriveChangeOfFirstVersion").param("entityId", entityId);
        _statementBuilder.insert("insertDriveChangeOfFirstVersion").param("entityId", entityId, "changeId", changeId);
    }

    @Override
    public void updateDriveChangeForAllEntityVersions(final EntityId entityId, final DriveChangeId changeId) {
        // Clears the rows of the entity's versions, then one insert links them all to the given
        // change.
        _statementBuilder.delete("deleteDriveChangesOfEntity").param("entityId", entityId);
        _statementBuilder.insert("insertDriveChangeForAllVersionsOfEntity").param("entityId", entityId, "changeId", changeId);
    }

    @Override
    public int forAllDriveChanges(final int chunkSize, final Consumer<ImmutableList<DriveChangeId>> consumer) {
        // The query takes no parameters; its rows go to the consumer through consumeChunkedList
        // with the given chunk size, and the returned int is what that call reports.
        return _statementBuilder.select("getAllDriveChanges").noParam().consumeChunkedList(chunkSize, consumer);
    }

    @Override
    public void deleteDriveChangesOfVersions(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return;
        }
        // The empty map means the delete gets no fixed parameters beyond the partitioned version
        // ids.
        _statementBuilder.delete("deleteDriveChangesOfVersions").partition("versionIds", versionIds, ImmutableMap.<String, Object>of());
    }
}
