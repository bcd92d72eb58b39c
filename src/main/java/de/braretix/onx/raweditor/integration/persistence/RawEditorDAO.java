package de.braretix.onx.raweditor.integration.persistence;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores the raw editors of the entities and their versions.
 */
@ParametersAreNonnullByDefault
public interface RawEditorDAO {

    /**
     * Stores a new raw editor of the entity for the component type.
     *
     * @return its id
     */
    @Nonnull
    RawEditorId insertRawEditor(EntityId parentId, ComponentType editorType);

    /**
     * @return the raw editors of the given component type of the entities, by their entities
     */
    @Nonnull
    ImmutableMap<EntityId, RawEditorId> getRawEditorIdsByParentIds(Set<EntityId> parentIds, ComponentType editorType);

    /**
     * @return the newest versions of the raw editors (a raw editor without versions gets one with
     *         an empty text)
     */
    @Nonnull
    ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(Set<RawEditorId> ids);

    /**
     * Adds a further version of the raw editor; the newest version becomes the current one
     * returned by getCurrentVersionsByIds. Earlier versions stay stored until the raw editor is
     * deleted with its entity.
     */
    void insertVersion(DBRawEditorVersion version);

    /**
     * Deletes the raw editors of the entities with their versions.
     */
    void deleteRawEditorsByParentIds(Set<EntityId> parentIds);
}
