package de.braretix.onx.album.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A stored album.
 */
public class DBAlbum extends Album {

    private static final long serialVersionUID = 1L;

    /**
     * Only the id; the loaded teaser in getOwner may be null while this is set.
     */
    private PersonId _ownerId;

    /**
     * False for a new instance, so an album counts as outside the module until this is set.
     */
    private boolean _module;

    public DBAlbum() {
    }

    /**
     * @return the person who created the album
     */
    @CheckForNull
    public PersonId getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(@Nullable final PersonId ownerId) {
        _ownerId = ownerId;
    }

    /**
     * @return whether the album was created in the album module of its parent (and is listed there),
     *         in contrast to albums that hold e.g. the images of postings
     */
    public boolean isModule() {
        return _module;
    }

    public void setModule(final boolean module) {
        _module = module;
    }
}
