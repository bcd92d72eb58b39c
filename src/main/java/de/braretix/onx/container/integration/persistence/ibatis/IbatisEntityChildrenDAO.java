/*
 * Looks up parent-child links between entities in both directions through the "EntityChildren"
 * namespace. Both lookups read link rows and differ only in which column they filter by and which
 * column becomes the key.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityChildrenDAO;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityChildrenDAO} over the entity links (namespace
 * "EntityChildren"; rows of parent id and child id).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityChildrenDAO implements EntityChildrenDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityChildrenDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityChildren");
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getEntityChildren(final ImmutableSet<EntityId> parentIds) {
        // Empty input returns an empty multimap without a query; getEntityParents has the same
        // guard.
        if (parentIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Keyed by parent: links (A,B) and (A,C) give A → {B, C}.
        return _statementBuilder.select("getEntityLinksByParentIds").partition("parentIds", parentIds)
                .asSetMultimap("parentId", "childId");
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getEntityParents(final ImmutableSet<EntityId> childIds) {
        if (childIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // The same rows with key and value swapped: for those links, getEntityParents({B}) gives B
        // → {A}, and a child with several parents maps to all of them.
        return _statementBuilder.select("getEntityLinksByChildIds").partition("childIds", childIds)
                .asSetMultimap("childId", "parentId");
    }
}
