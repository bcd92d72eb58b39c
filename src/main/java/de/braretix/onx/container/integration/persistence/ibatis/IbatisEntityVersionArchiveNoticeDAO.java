/*
 * Stores, checks and removes per-version notice rows in the "EntityVersionArchiveNotice" statement
 * namespace, with one statement call per method through a shared builder. Existence comes from a
 * count query, so more than one matching row still reads as true.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityVersionArchiveNoticeDAO;
import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityVersionArchiveNoticeDAO} (namespace "EntityVersionArchiveNotice";
 * one row per announced version id).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionArchiveNoticeDAO implements EntityVersionArchiveNoticeDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityVersionArchiveNoticeDAO(final StatementBuilderFactory statementBuilderFactory) {
        // The builder is bound to the namespace once here, and each method below names only its
        // statement within that namespace.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityVersionArchiveNotice");
    }

    @Override
    public boolean exists(final EntityVersionId versionId) {
        return _statementBuilder.select("countNotices").param("versionId", versionId).asCount() > 0;
    }

    @Override
    public void insert(final EntityVersionId versionId) {
        _statementBuilder.insert("insertNotice").param("versionId", versionId);
    }

    @Override
    public void deleteById(final EntityVersionId versionId) {
        _statementBuilder.delete("deleteNotice").param("versionId", versionId);
    }

    @Override
    public void deleteByIds(final java.util.Set<EntityVersionId> versionIds) {
        // An empty set returns before any statement is built, so no delete ever runs with an empty
        // id list.
        if (versionIds.isEmpty()) {
            return;
        }
        // The ids reach the statement as an ArrayList copy of the set rather than as the Set
        // itself.
        _statementBuilder.delete("deleteNotices").param("versionIds", new java.util.ArrayList<>(versionIds));
    }
}
