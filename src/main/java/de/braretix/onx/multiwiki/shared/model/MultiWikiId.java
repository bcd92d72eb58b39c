/*
 * Typed long id of a multi wiki in the global id scheme; it reports MULTI_WIKI as its item type.
 */
package de.braretix.onx.multiwiki.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * The id of a multi wiki.
 */
public class MultiWikiId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public MultiWikiId() {
    }

    public MultiWikiId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.MULTI_WIKI;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // Double dispatch: the visitor's MultiWikiId overload is chosen without any instanceof
        // check.
        return v.visit(this);
    }

}
