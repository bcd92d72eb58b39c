/*
 * Typed id of an album image: a GlobalId that reports ItemType.ALBUM_IMAGE and also serves as a
 * media content id, so it takes part in both item visitors and media-content visitors.
 */
package de.braretix.onx.album.shared.model;

import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;

/**
 * The id of an image in an album.
 */
public class AlbumImageId extends GlobalId implements JCMediaContentId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public AlbumImageId() {
    }

    public AlbumImageId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.ALBUM_IMAGE;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * Dispatch for media-content visitors, so that code handling any JCMediaContentId reaches the
     * album-image case.
     */
    @Override
    public <T> T accept(@Nonnull final JCMediaContentId.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
