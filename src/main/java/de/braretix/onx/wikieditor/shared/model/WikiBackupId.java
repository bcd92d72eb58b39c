package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * The id of the backup of a wiki editor; it has the number of its wiki editor.
 */
public class WikiBackupId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public WikiBackupId() {
    }

    /**
     * For a backup, the number equals that of its wiki editor; see WikiEditorId.toWikiBackupId.
     */
    public WikiBackupId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        // Only the type tells a backup id from its editor id, since both share the same number.
        return ItemType.WIKI_BACKUP;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

}
