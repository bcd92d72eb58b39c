/*
 * Wraps a stored raw-editor version as a container item. The item's id and parent come straight
 * from the version, and the module type falls back to RAW_EDITOR1 when the version has no editor
 * type.
 */
package de.braretix.onx.raweditor.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import javax.annotation.Nonnull;

/**
 * A raw editor (with its current version) as an {@link Item}; its parent is the entity it belongs to.
 */
public class RawEditorItem implements Item<RawEditorId> {

    /**
     * This field is never reassigned, and every getter reads through it, so later changes to the
     * version show in the item.
     */
    private final DBRawEditorVersion _model;

    public RawEditorItem(@Nonnull final DBRawEditorVersion model) {
        _model = model;
    }

    @Nonnull
    public DBRawEditorVersion getVersion() {
        return _model;
    }

    @Override
    public RawEditorId getId() {
        return _model.getRawEditorId();
    }

    @Override
    public EntityId getParentId() {
        return _model.getParentId();
    }

    /**
     * @return the raw editor component the editor is
     */
    @Override
    public ComponentType getModuleType() {
        final ComponentType editorType = _model.getEditorType();
        // A null editor type reports RAW_EDITOR1, so this method never returns null.
        return editorType != null ? editorType : StaticComponentType.RAW_EDITOR1;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
