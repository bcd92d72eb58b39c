package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;

/**
 * The id of a wiki editor.
 */
public class WikiEditorId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public WikiEditorId() {
    }

    public WikiEditorId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.WIKI_EDITOR;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * The backup of a wiki editor shares the number of the editor.
     */
    @Nonnull
    public WikiBackupId toWikiBackupId() {
        // Keeps the number and changes only the item type: editor 42 gives backup 42. DBWikiBackup
        // relies on this for its id.
        return new WikiBackupId(getId());
    }
}
