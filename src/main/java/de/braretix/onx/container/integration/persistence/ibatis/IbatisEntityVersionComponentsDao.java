/*
 * Reads and writes the pairing of entity versions with multi-wiki versions in the
 * "EntityVersionComponents" namespace. Lookups run in both directions. Going from entity versions
 * gives a map with one multi-wiki version per key. Going from multi-wiki versions gives a set
 * multimap, because several entity versions can share one. Each method that takes a set returns an
 * empty result, or does nothing, for an empty set without touching the database.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityVersionComponentsDao;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityVersionComponentsDao} (namespace "EntityVersionComponents";
 * rows of entity version id and multi-wiki version id).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionComponentsDao implements EntityVersionComponentsDao {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityVersionComponentsDao(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityVersionComponents");
    }

    @Override
    public ImmutableMap<EntityVersionId, MultiWikiVersionId> getMultiWikiVersionsForEntityVersions(
            final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // Each row becomes one entry, with the entityVersionId column as key and
        // multiWikiVersionId as value.
        return _statementBuilder.select("getMultiWikiVersionsForEntityVersions").partition("versionIds", versionIds)
                .asMap("entityVersionId", "multiWikiVersionId");
    }

    @Override
    public ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> getEntityVersionsForMultiWikiVersions(
            final Set<MultiWikiVersionId> multiWikiVersionIds) {
        if (multiWikiVersionIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Here the columns swap roles: multiWikiVersionId is the key, and each matching entity
        // version id joins that key's set.
        return _statementBuilder.select("getEntityVersionsForMultiWikiVersions").partition("multiWikiVersionIds", multiWikiVersionIds)
                .asSetMultimap("multiWikiVersionId", "entityVersionId");
    }

    @Override
    public void setVersionComponents(final EntityVersionId versionId, final MultiWikiVersionId multiWikiVersionId) {
        // The delete keyed on the version id must run before the insert; in the other order it
        // would remove the pair just written.
        _statementBuilder.delete("deleteVersionComponent").param("versionId", versionId);
        _statementBuilder.insert("insertVersionComponent").param("versionId", versionId, "multiWikiVersionId", multiWikiVersionId);
    }

    @Override
    public void deleteVersionComponents(final Set<EntityVersionId> versionIds) {
        if (versionIds.isEmpty()) {
            return;
        }
        // The empty map means no fixed parameters beyond the partitioned ids; deletes use this
        // three-argument form of partition, while the selects above use two arguments.
        _statementBuilder.delete("deleteVersionComponents").partition("versionIds", versionIds, ImmutableMap.<String, Object>of());
    }
}
