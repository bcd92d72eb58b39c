/*
 * Writes visibility data for the visibility computations. Changes to entity parents go straight to
 * the EntityParentsDAO. Item role visibilities go through an iBATIS statement builder bound to the
 * "ItemRoleVisibility" namespace. setItemRoleVisibilities replaces rather than merges: it first
 * deletes the stored rows of all given items, then inserts one row for each item and role, so the
 * delete has to come before the inserts.
 */
package de.braretix.onx.visibility.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.visibility.business.VisibilityWriteDataService;
import de.braretix.onx.visibility.integration.persistence.EntityParentsDAO;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Writes entity parents through the {@link EntityParentsDAO} and the role visibilities of items
 * through the statements of the namespace "ItemRoleVisibility".
 */
@Service
@ParametersAreNonnullByDefault
public class VisibilityWriteDataServiceImpl implements VisibilityWriteDataService {

    private final EntityParentsDAO _entityParentsDAO;

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public VisibilityWriteDataServiceImpl(final EntityParentsDAO entityParentsDAO, final StatementBuilderFactory statementBuilderFactory) {
        _entityParentsDAO = entityParentsDAO;
        // The builder is created once, here, and every later call reuses it.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("ItemRoleVisibility");
    }

    @Override
    public void setEntityParents(final ImmutableSetMultimap<EntityId, EntityId> parentsByEntity) {
        _entityParentsDAO.setEntityParents(parentsByEntity);
    }

    @Override
    public void deleteParentsAndChildren(final ImmutableSet<EntityId> entityIds) {
        _entityParentsDAO.deleteParentsAndChildren(entityIds);
    }

    @Override
    public void setItemRoleVisibilities(final ImmutableMap<GlobalId, String> itemIdsAndOriginType,
            final ImmutableSetMultimap<GlobalId, String> rolesPerItem) {
        // With no items there is nothing to replace, so no delete runs with an empty id list.
        if (itemIdsAndOriginType.isEmpty()) {
            return;
        }
        // Every item that is a key of the map loses its old rows, including items that have no
        // roles in rolesPerItem; such items end up with no rows at all.
        _statementBuilder.delete("deleteRoleVisibilities").param("itemIds", new ArrayList<>(itemIdsAndOriginType.keySet()));
        for (final Map.Entry<GlobalId, String> item : itemIdsAndOriginType.entrySet()) {
            // Guava's get returns an empty set for a missing key, so roles only count for items in
            // the first map. Example: items A and B, roles A to {r1, r2}: both are deleted, then
            // (A, originA, r1) and (A, originA, r2) are inserted.
            for (final String role : rolesPerItem.get(item.getKey())) {
                _statementBuilder.insert("insertRoleVisibility")
                        .param("itemId", item.getKey(), "originType", item.getValue(), "role", role);
            }
        }
    }
}
