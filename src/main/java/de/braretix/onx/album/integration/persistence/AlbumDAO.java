package de.braretix.onx.album.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Stores albums and their images.
 */
@ParametersAreNonnullByDefault
public interface AlbumDAO {

    /**
     * Returns the id assigned by the store to the newly inserted album.
     */
    @Nonnull
    AlbumId insertAlbum(DBAlbum album);

    void updateAlbum(DBAlbum album);

    /**
     * An empty set gives an empty map in the iBATIS implementation, and no statement runs.
     */
    @Nonnull
    ImmutableMap<AlbumId, DBAlbum> getAlbumsByIds(Set<AlbumId> ids);

    /**
     * @return the albums of the parent, newest first
     */
    @Nonnull
    ImmutableList<DBAlbum> getAlbumsByParentId(GlobalId parentId, boolean module);

    /**
     * @return the number of images of each album that has images
     */
    @Nonnull
    ImmutableMap<AlbumId, Integer> getImageCounts(Set<AlbumId> albumIds);

    /**
     * @return the number of images of the module albums of the parent
     */
    int getImageCountByParentId(GlobalId parentId);

    /**
     * The iBATIS implementation deletes the album's images before the album row itself.
     */
    void deleteAlbum(AlbumId id);

    @Nonnull
    AlbumImageId insertImage(DBAlbumImage image);

    void updateImage(DBAlbumImage image);

    @Nonnull
    ImmutableMap<AlbumImageId, DBAlbumImage> getImagesByIds(Set<AlbumImageId> ids);

    /**
     * @return the images of the album, oldest first
     */
    @Nonnull
    ImmutableList<DBAlbumImage> getImagesByAlbumId(AlbumId albumId);

    /**
     * @return up to max random images of the module albums of the parent
     */
    @Nonnull
    ImmutableList<DBAlbumImage> getRandomImagesByParentId(GlobalId parentId, int max);

    /**
     * @return the newest image of the album, null if it has no images
     */
    @CheckForNull
    DBAlbumImage getNewestImage(AlbumId albumId);

    /**
     * An empty set is a no-op in the iBATIS implementation.
     */
    void deleteImages(Set<AlbumImageId> ids);
}
