/*
 * Gives a raw editor's global id the item type RAW_EDITOR and dispatches visitors to their
 * raw-editor overload.
 */
package de.braretix.onx.raweditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * The id of a raw (html) editor.
 */
public class RawEditorId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public RawEditorId() {
    }

    public RawEditorId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.RAW_EDITOR;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // Calls the visitor's RawEditorId overload, so visitors get the concrete type without a
        // cast.
        return v.visit(this);
    }

}
