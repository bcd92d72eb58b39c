/*
 * Reads, inserts and deletes entity status definitions through the "EntityStatus" namespace,
 * either by entity type or by status id. insertStatus writes a status and then stores the id the
 * insert hands back on the same object.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityStatusDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.ArrayList;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityStatusDAO} (namespace "EntityStatus").
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityStatusDAO implements EntityStatusDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityStatusDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityStatus");
    }

    @Override
    public ImmutableList<DBEntityStatus> getStatusForEntityTypes(final Set<EntityType> entityTypes) {
        // Empty input returns an empty list without querying; getStatusByIds does the same, and
        // both copy the set into a list for the statement.
        if (entityTypes.isEmpty()) {
            return ImmutableList.of();
        }
        return _statementBuilder.select("getStatusForEntityTypes").param("entityTypes", new ArrayList<>(entityTypes)).asList();
    }

    @Override
    public ImmutableList<DBEntityStatus> getStatusByIds(final Set<EntityStatusId> statusIds) {
        if (statusIds.isEmpty()) {
            return ImmutableList.of();
        }
        return _statementBuilder.select("getStatusByIds").param("statusIds", new ArrayList<>(statusIds)).asList();
    }

    @Override
    public void insertStatus(final DBEntityStatus status) {
        // The id returned by the insert is written back into the passed status, so after the call
        // the caller's object carries its new id.
        final EntityStatusId id = _statementBuilder.insert("insertStatus").param(status).get();
        status.setId(id);
    }

    @Override
    public void deleteStatus(final Set<EntityStatusId> statusIds) {
        // An empty id set deletes nothing and skips the statement.
        if (statusIds.isEmpty()) {
            return;
        }
        _statementBuilder.delete("deleteStatus").param("statusIds", new ArrayList<>(statusIds));
    }
}
