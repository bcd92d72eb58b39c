/*
 * Adds the uploader's person id to an album image as it is stored, and provides a function that
 * maps stored images to their ids.
 */
package de.braretix.onx.album.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A stored image of an album.
 */
public class DBAlbumImage extends AlbumImage {

    private static final long serialVersionUID = 1L;

    /**
     * Extracts the id through getId, which is null for an image that is not stored yet.
     */
    public static final Function<DBAlbumImage, AlbumImageId> TO_ID = new NullPermeableFunction<DBAlbumImage, AlbumImageId>() {
        @Override
        protected AlbumImageId applySafe(final DBAlbumImage input) {
            return input.getId();
        }
    };

    private PersonId _ownerId;

    public DBAlbumImage() {
    }

    /**
     * @return the person who uploaded the image
     */
    @CheckForNull
    public PersonId getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(@Nullable final PersonId ownerId) {
        _ownerId = ownerId;
    }
}
