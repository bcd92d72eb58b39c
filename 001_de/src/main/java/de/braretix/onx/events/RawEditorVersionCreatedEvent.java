package de.braretix.onx.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: a new version of a raw editor component was saved.
 */
@ParametersAreNonnullByDefault
public class RawEditorVersionCreatedEvent implements ServerEvent {

    private final ItemId _parentId;
    private final ComponentType _editorType;

    public RawEditorVersionCreatedEvent(final ItemId parentId, final ComponentType editorType) {
        _parentId = parentId;
        _editorType = editorType;
    }

    /**
     * Id of the item the editor belongs to.
     */
    @Nonnull
    public ItemId getParentId() {
        return _parentId;
    }

    /**
     * Component type of the editor.
     */
    @Nonnull
    public ComponentType getEditorType() {
        return _editorType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("parentId", _parentId).add("editorType", _editorType).toString();
    }
}
