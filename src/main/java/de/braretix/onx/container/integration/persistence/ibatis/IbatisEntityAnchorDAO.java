/*
 * Reads and replaces the anchor strings stored per entity and component through iBATIS statements
 * in the "EntityAnchor" namespace. getAnchors loads them for many entities at once, keyed by
 * entity; replaceAnchors rewrites the whole set for one entity and component.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityAnchorDAO;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityAnchorDAO} (namespace "EntityAnchor"; rows of entity id,
 * component name and anchor).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityAnchorDAO implements EntityAnchorDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityAnchorDAO(final StatementBuilderFactory statementBuilderFactory) {
        // Every statement of this class is built from this one namespace, so the statement names
        // used below must exist there.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityAnchor");
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityAnchorRow> getAnchors(final Set<EntityId> entityIds) {
        // An empty id set returns an empty multimap without querying.
        if (entityIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Rows are keyed by their entityId column; null is given for the value column, and the
        // values are the anchor rows, as the return type shows.
        return _statementBuilder.select("getAnchors").partition("entityIds", entityIds).asSetMultimap("entityId", null);
    }

    @Override
    public void replaceAnchors(final EntityId entityId, final EntityAnchorComponent component, final Set<String> anchors) {
        // The delete must come first: the inserts below only add, so without it the old anchors of
        // the component would stay. An empty anchors set leaves the component with no anchors.
        _statementBuilder.delete("deleteAnchors").param("entityId", entityId, "component", component.name());
        for (final String anchor : anchors) {
            _statementBuilder.insert("insertAnchor").param("entityId", entityId, "component", component.name(), "anchor", anchor);
        }
    }
}
