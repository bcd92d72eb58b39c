/*
 * Types a GlobalId as the id of a wiki version: getType reports ItemType.WIKI_VERSION, and accept
 * passes this object to the visitor's overload for WikiVersionId. The long constructor hands the
 * number on to GlobalId.
 */
package de.braretix.onx.wikieditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * The id of a version of a wiki editor.
 */
public class WikiVersionId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public WikiVersionId() {
    }

    public WikiVersionId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.WIKI_VERSION;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

}
