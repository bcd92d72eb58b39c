/*
 * Wraps a DBWikiBackup so it can be handled as an Item. The id and the parent are read straight
 * from the wrapped model, the module type is fixed to WIKI_EDITOR, and accept dispatches to the
 * visitor's overload for this class.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import javax.annotation.Nonnull;

/**
 * The backup of a wiki editor as an {@link Item}; its parent is the wiki editor.
 */
public class WikiBackupItem implements Item<WikiBackupId> {

    /**
     * The model object itself is kept, not a copy, so later setters on it change what getId and
     * getParentId return.
     */
    private final DBWikiBackup _model;

    public WikiBackupItem(@Nonnull final DBWikiBackup model) {
        _model = model;
    }

    @Nonnull
    public DBWikiBackup getBackup() {
        return _model;
    }

    @Override
    public WikiBackupId getId() {
        return _model.getId();
    }

    /**
     * The return type is narrowed to WikiEditorId, because a backup's parent is its wiki editor.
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
        // Double dispatch: the visit overload is chosen by the static type WikiBackupItem.
        return visitor.visit(this);
    }
}
