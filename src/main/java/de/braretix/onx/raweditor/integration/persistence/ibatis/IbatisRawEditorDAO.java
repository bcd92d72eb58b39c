/*
 * Maps raw-editor persistence calls onto named iBATIS statements through one statement builder
 * created at construction. Lookups by a set return an empty map without running a statement when
 * the set is empty. Set-based operations go through the builder's partition step. Deleting by
 * parent ids removes the editors' versions before the editors themselves.
 */
package de.braretix.onx.raweditor.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.raweditor.integration.persistence.RawEditorDAO;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the raw editors with iBATIS (statements of the namespace "RawEditor").
 */
@Service("ibatisRawEditorDAO")
@ParametersAreNonnullByDefault
public class IbatisRawEditorDAO implements RawEditorDAO {

    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    public IbatisRawEditorDAO(final StatementBuilderFactory statementBuilderFactory) {
        // The builder is bound to the "RawEditor" namespace, so every statement name used below is
        // resolved within it.
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("RawEditor");
    }

    @Override
    public RawEditorId insertRawEditor(final EntityId parentId, final ComponentType editorType) {
        // The editor type is stored in its name-and-param form, and the insert's result is
        // returned as the new editor's id.
        return _ibatisBuilder.insert("insertRawEditor").param("parentId", parentId, "editorType", editorType.getNameAndParam())
                .get();
    }

    @Override
    public ImmutableMap<EntityId, RawEditorId> getRawEditorIdsByParentIds(final Set<EntityId> parentIds,
            final ComponentType editorType) {
        // An empty set returns an empty map at once, so no statement runs.
        if (parentIds.isEmpty()) {
            return ImmutableMap.of();
        }
        // The editor type is passed along with each partition of parent ids, and the rows become a
        // map from the parentId column to the id column.
        return _ibatisBuilder.select("getRawEditorIdsByParentIds")
                .partition("parentIds", parentIds, ImmutableMap.of("editorType", editorType.getNameAndParam()))
                .asMap("parentId", "id");
    }

    @Override
    public ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(final Set<RawEditorId> ids) {
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        return _ibatisBuilder.select("getCurrentVersionsByIds").partition(ids).asMap("rawEditorId", null);
    }

    @Override
    public void insertVersion(final DBRawEditorVersion version) {
        _ibatisBuilder.insert("insertVersion").param(version);
    }

    @Override
    public void deleteRawEditorsByParentIds(final Set<EntityId> parentIds) {
        // For an empty set neither delete statement runs.
        if (!parentIds.isEmpty()) {
            // Versions are deleted first, and the editors they belong to follow on the next line.
            _ibatisBuilder.delete("deleteVersionsByParentIds").partition(parentIds);
            _ibatisBuilder.delete("deleteRawEditorsByParentIds").partition(parentIds);
        }
    }
}
