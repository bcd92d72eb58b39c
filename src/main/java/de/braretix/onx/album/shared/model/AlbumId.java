/*
 * Typed id of an album: a GlobalId with a long value that reports ItemType.ALBUM and sends
 * visitors to their AlbumId overload, so code that holds a plain GlobalId can branch on album ids.
 */
package de.braretix.onx.album.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * The id of an album.
 */
public class AlbumId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public AlbumId() {
    }

    public AlbumId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.ALBUM;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

}
