/*
 * Stores the transitive parents of entities as rows of entity id and parent id, through iBATIS
 * statements of the "EntityParents" namespace. Reads group the rows into a multimap keyed by
 * entity. Writes replace the rows of the given entities: they delete those rows and then insert
 * one row for each entry. Each method returns early on empty input, so no statement ever gets an
 * empty id list.
 */
package de.braretix.onx.visibility.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.visibility.integration.persistence.EntityParentsDAO;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityParentsDAO} (namespace "EntityParents"; rows of entity id
 * and parent id).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityParentsDAO implements EntityParentsDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityParentsDAO(final StatementBuilderFactory statementBuilderFactory) {
        // The builder is created once and shared by all three methods.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityParents");
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getEntityParents(final Set<EntityId> entityIds) {
        // An empty id set gives an empty multimap without a query.
        if (entityIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // each row holds the entity id and one of its parent ids (both mapped to EntityId)
        return ImmutableSetMultimap.copyOf(_statementBuilder.select("getEntityParents")
                .param("entityIds", new ArrayList<>(entityIds)).<EntityId, EntityId>asListMultimap("entityId", "parentId"));
    }

    @Override
    public void setEntityParents(final SetMultimap<EntityId, EntityId> parentsByEntity) {
        if (parentsByEntity.isEmpty()) {
            return;
        }
        // The delete has to come first, otherwise the stored parents and the new ones would pile
        // up. Example: {E1 to {P1, P2}} deletes the rows of E1, then inserts (E1, P1) and (E1,
        // P2).
        _statementBuilder.delete("deleteParentsOfEntities").param("entityIds", new ArrayList<>(parentsByEntity.keySet()));
        // entries() yields one entry for each pair of key and value, so an entity with n parents
        // gets n inserts.
        for (final Map.Entry<EntityId, EntityId> e : parentsByEntity.entries()) {
            _statementBuilder.insert("insertEntityParent").param(ImmutableMap.of("entityId", e.getKey(), "parentId", e.getValue()));
        }
    }

    @Override
    public void deleteParentsAndChildren(final Set<EntityId> entityIds) {
        // An empty set skips the statement.
        if (entityIds.isEmpty()) {
            return;
        }
        _statementBuilder.delete("deleteParentsAndChildren").param("entityIds", new ArrayList<>(entityIds));
    }
}
