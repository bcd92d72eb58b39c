/*
 * Stores the values of dynamic attributes of entities as one row per value and turns such rows
 * back into one attribute object holding all its values. Reading merges the rows per entity and
 * attribute; writing splits each attribute into rows numbered by position; deleting removes the
 * rows of chosen attributes of one entity. Writing only adds, so replacing an attribute's values
 * needs deleteAttributesForEntity before insertAttributes.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityDynamicAttributeDAO} (namespace "EntityDynamicAttribute"):
 * one row per value (entity id, attribute id, value, position).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityDynamicAttributeDAO implements EntityDynamicAttributeDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityDynamicAttributeDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityDynamicAttribute");
    }

    @Override
    public ImmutableListMultimap<EntityId, EntityDynamicAttribute> getDynamicAttributesForEntities(final Set<EntityId> entityIds) {
        // Empty input gives an empty multimap without querying.
        if (entityIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // rows hold one value each (ordered by entity, attribute and position); they are joined
        // into one attribute with all its values
        final ImmutableList<EntityDynamicAttribute> rows =
                _statementBuilder.select("getDynamicAttributeValues").partition("entityIds", entityIds).asList();
        // Nested LinkedHashMaps keep the order in which entities and attributes first appear in
        // the rows, so the result follows the row order; rows of the same entity and attribute are
        // merged even when they are not adjacent.
        final Map<EntityId, Map<DynamicAttributeId, List<String>>> values = new LinkedHashMap<>();
        for (final EntityDynamicAttribute row : rows) {
            // Example: rows (E1, a1, [x]), (E1, a1, [y]), (E1, a2, [z]) give E1 → a1 with [x, y]
            // and E1 → a2 with [z].
            values.computeIfAbsent(row.getEntityId(), id -> new LinkedHashMap<>())
                    .computeIfAbsent(row.getAttributeId(), id -> new ArrayList<>())
                    .addAll(row.getValues());
        }
        final ImmutableListMultimap.Builder<EntityId, EntityDynamicAttribute> result = ImmutableListMultimap.builder();
        for (final Map.Entry<EntityId, Map<DynamicAttributeId, List<String>>> entity : values.entrySet()) {
            for (final Map.Entry<DynamicAttributeId, List<String>> attribute : entity.getValue().entrySet()) {
                result.put(entity.getKey(), new EntityDynamicAttribute(entity.getKey(), attribute.getKey(), attribute.getValue()));
            }
        }
        return result.build();
    }

    @Override
    public ImmutableSet<EntityId> getEntityIdsWithDynamicAttributes(final Set<DynamicAttributeId> attributeIds,
            final Set<String> values) {
        // If either set is empty no entity can match, so an empty set is returned without
        // querying; both sets are copied into lists for the statement.
        if (attributeIds.isEmpty() || values.isEmpty()) {
            return ImmutableSet.of();
        }
        return _statementBuilder.select("getEntityIdsWithDynamicAttributeValues")
                .param("attributeIds", new ArrayList<>(attributeIds), "values", new ArrayList<>(values)).asSet();
    }

    @Override
    public void deleteAttributesForEntity(final EntityId entityId, final Set<DynamicAttributeId> attributeIds) {
        // An empty id set returns without deleting anything.
        if (attributeIds.isEmpty()) {
            return;
        }
        _statementBuilder.delete("deleteDynamicAttributeValues")
                .param("entityId", entityId, "attributeIds", new ArrayList<>(attributeIds));
    }

    @Override
    public void insertAttributes(final List<EntityDynamicAttribute> attributes) {
        for (final EntityDynamicAttribute attribute : attributes) {
            // The position restarts at 0 for each attribute, so values [x, y, z] are stored at 0,
            // 1 and 2, and an attribute without values writes no row.
            int position = 0;
            for (final String value : attribute.getValues()) {
                // ImmutableMap.of rejects null, so a null entity id, attribute id or value throws
                // NullPointerException here; the copy into a mutable map is what allows the
                // position to be added.
                final Map<String, Object> param = Maps.newHashMap(ImmutableMap.<String, Object>of(
                        "entityId", attribute.getEntityId(), "attributeId", attribute.getAttributeId(), "value", value));
                param.put("position", Integer.valueOf(position++));
                _statementBuilder.insert("insertDynamicAttributeValue").param(param);
            }
        }
    }
}
