/*
 * Wraps a DBWikiVersion so it can be handled as an Item. The id and the editor parent are read
 * from the wrapped model, the module type is fixed to WIKI_EDITOR, and accept dispatches to the
 * visitor's overload for this class.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import javax.annotation.Nonnull;

/**
 * A version of a wiki editor as an {@link Item}; its parent is the wiki editor.
 */
public class WikiVersionItem implements Item<WikiVersionId> {

    /**
     * The model object itself is kept, so a later setId on it changes what getId returns.
     */
    private final DBWikiVersion _model;

    public WikiVersionItem(@Nonnull final DBWikiVersion model) {
        _model = model;
    }

    @Nonnull
    public DBWikiVersion getVersion() {
        return _model;
    }

    @Override
    public WikiVersionId getId() {
        return _model.getId();
    }

    /**
     * The return type is narrowed to WikiEditorId, because a version's parent is its wiki editor.
     */
    @Override
    public WikiEditorId getParentId() {
        return _model.getWikiEditorId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.WIKI_EDITOR;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Double dispatch: the visit overload is chosen by the static type WikiVersionItem.
        return visitor.visit(this);
    }
}
