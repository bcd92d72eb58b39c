/*
 * Immutable holder pairing an album's id with its title. It is filled once through a
 * package-private constructor, so only code in this converter package builds it, and it is then
 * read through two getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.album.shared.model.AlbumId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code ALBUM_CREATED} messages
 */
@ParametersAreNonnullByDefault
public class AlbumCreatedData {
    private final AlbumId _albumId;
    private final String _albumTitle;

    /**
     * Stores both values as passed, with no checks; callers must supply non-null values, as the
     * class annotation declares.
     */
    AlbumCreatedData(AlbumId albumId, String albumTitle) {
        super();
        _albumId = albumId;
        _albumTitle = albumTitle;
    }

    @Nonnull
    public AlbumId getAlbumId() {
        return _albumId;
    }

    @Nonnull
    public String getAlbumTitle() {
        return _albumTitle;
    }
}
