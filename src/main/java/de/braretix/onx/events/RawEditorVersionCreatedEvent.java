package de.braretix.onx.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Server event: a new version of a raw editor component was saved.
 */
@ParametersAreNonnullByDefault
public class RawEditorVersionCreatedEvent implements ServerEvent {

    /**
     * equals and hashCode are not overridden, so two events for the same editor are not equal.
     */
    private final GlobalId _parentId;
    private final ComponentType _editorType;
    private final boolean _update;

    /**
     * @param update false for the first version of the editor
     */
    public RawEditorVersionCreatedEvent(final GlobalId parentId, final ComponentType editorType, final boolean update) {
        _parentId = parentId;
        _editorType = editorType;
        // The flag is stored as given; the constructor does not check it against saved versions.
        _update = update;
    }

    /**
     * Id of the item the editor belongs to.
     */
    @Nonnull
    public GlobalId getParentId() {
        return _parentId;
    }

    /**
     * Component type of the editor.
     */
    @Nonnull
    public ComponentType getEditorType() {
        return _editorType;
    }

    /**
     * @return false for the first version of the editor, true for a later one
     */
    public boolean isUpdate() {
        return _update;
    }

    @Override
    public String toString() {
        // The toString output lists the parent, the editor type and the update flag.
        return MoreObjects.toStringHelper(this).add("parentId", _parentId).add("editorType", _editorType)
                .add("update", _update).toString();
    }
}
