/*
 * Wraps a DBWikiEditor so it can be handled as an Item. The id and the parent are read from the
 * wrapped model on each call, the module type is fixed to WIKI_EDITOR, and accept dispatches to
 * the visitor's overload for this class.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import javax.annotation.Nonnull;

/**
 * A wiki editor as an {@link Item}; its parent is the item it belongs to.
 */
public class WikiEditorItem implements Item<WikiEditorId> {

    /**
     * The model object itself is kept, so setters on it are reflected by this item.
     */
    private final DBWikiEditor _model;

    public WikiEditorItem(@Nonnull final DBWikiEditor model) {
        _model = model;
    }

    @Nonnull
    public DBWikiEditor getWikiEditor() {
        return _model;
    }

    @Override
    public WikiEditorId getId() {
        return _model.getId();
    }

    /**
     * Kept as a general GlobalId, unlike the WikiEditorId parents that backup and version items
     * return.
     */
    @Override
    public GlobalId getParentId() {
        return _model.getParentId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.WIKI_EDITOR;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Double dispatch: the visit overload is chosen by the static type WikiEditorItem.
        return visitor.visit(this);
    }
}
