/*
 * Typed id for links that reports the LINK item type and dispatches visitors to their LinkId
 * overload.
 */
package de.braretix.onx.link.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * The id of a link.
 */
public class LinkId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public LinkId() {
    }

    public LinkId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.LINK;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // Double dispatch: the visitor's visit(LinkId) overload is chosen here, at compile time,
        // because this has the static type LinkId.
        return v.visit(this);
    }

}
