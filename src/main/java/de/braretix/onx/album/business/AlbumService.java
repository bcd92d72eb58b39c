package de.braretix.onx.album.business;

import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.io.InputStream;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Albums of images below items (entities, profiles, postings).
 */
@ParametersAreNonnullByDefault
public interface AlbumService extends EntityModuleHandler {

    /**
     * @return the album as the user sees it, null if there is no such album
     */
    @CheckForNull
    Album getAlbumById(AlbumId albumId, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * The stored album without any user check or user view; null if there is no such album.
     */
    @CheckForNull
    DBAlbum getDBAlbumById(AlbumId albumId);

    /**
     * @return the album module of the item: some random images and the user's permissions
     */
    @Nonnull
    Albums getAlbumsByParentId(Item<? extends GlobalId> parent, AuthorizationCheckContext authorizationContext);

    /**
     * @return a page of the module albums of the item that the user may read, newest first
     */
    @Nonnull
    ListAndCount<Album> getAlbumListByParentId(GlobalId parentId, int offset, int limit,
            AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * @return the album of the item that is not shown in its album module (e.g. for the images
     *         pasted into texts), created if there is none yet
     * @throws InvalidIDException
     *           if there is no such item
     */
    @Nonnull
    DBAlbum getNoModuleDBAlbumByParentId(GlobalId parentId) throws InvalidIDException;

    /**
     * @return the album for the images attached to postings in the workstream of the item (the
     *         item's album that is not shown in its album module), created if there is none yet
     * @throws InvalidIDException
     *           if the item cannot be used as parent of an album
     */
    @Nonnull
    DBAlbum getOrCreateDefaultAlbum(ItemId parentId) throws InvalidIDException;

    /**
     * Stores a new album.
     *
     * @param generateFeedMessage
     *          whether a workstream message announces the new album
     * @return the id of the new album
     */
    @Nonnull
    AlbumId insertDBAlbum(DBAlbum album, boolean generateFeedMessage);

    /**
     * The update methods take no user, so any permission check is up to the caller. Each one
     * changes only the named field of the stored album.
     */
    void updateAlbumTitle(DBAlbum album, String title);

    void updateAlbumLocation(DBAlbum album, String location);

    void updateAlbumDescription(DBAlbum album, String description);

    /**
     * Deletes the album with its images.
     */
    void deleteDBAlbum(AlbumId albumId, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * @return the image as the user sees it, null if there is no such image
     */
    @CheckForNull
    AlbumImage getImageById(AlbumImageId imageId, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * The stored image without any user check; null if there is no such image.
     */
    @CheckForNull
    DBAlbumImage getDBImageById(AlbumImageId imageId);

    /**
     * Callers must expect ids that have no entry in the map. The workstream image handler skips
     * such ids when it looks up their images.
     */
    @Nonnull
    ImmutableMap<AlbumImageId, DBAlbumImage> getDBImagesByIds(Set<AlbumImageId> imageIds);

    /**
     * @return all images of the album, in the order they were added
     */
    @Nonnull
    ImmutableList<DBAlbumImage> getImagesByAlbumId(AlbumId albumId);

    /**
     * @return a page of the images of the album
     */
    @Nonnull
    ListAndCount<AlbumImage> getImageListByAlbumId(AlbumId albumId, int offset, int limit,
            AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * @return the number of images of the module albums of the entity
     */
    int imageCountByParentId(EntityId parentId);

    /**
     * Stores the image file on the storage server.
     *
     * @param format
     *          the image format, e.g. "png"
     * @param albumId
     *          the album the image is for, null for images that get no album
     * @param originalFilename
     *          the name of the uploaded file
     */
    @Nonnull
    SaveImageResult uploadImage(InputStream in, String format, PersonId uploaderId, @CheckForNull AlbumId albumId,
            String originalFilename);

    /**
     * Stores a new image of an album.
     *
     * @param filename
     *          the file of the image on the storage server
     * @param generateFeedMessage
     *          whether a workstream message announces the new image
     * @return the id of the new image
     */
    @Nonnull
    AlbumImageId insertDBImage(AlbumId albumId, String title, String filename, PersonId ownerId,
            boolean generateFeedMessage);

    /**
     * Writes the stored image back. It takes no user, so any permission check is up to the caller.
     */
    void updateDBImage(DBAlbumImage image);

    /**
     * Deletes one image on behalf of the user in the context. Images that go away together with a
     * posting are deleted inside the running transaction with deleteDependentImages instead.
     */
    void deleteDBImage(AlbumImageId imageId, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * Deletes the images (e.g. the attachments of a deleted posting) inside the running transaction.
     *
     * @return the callback to run after the commit
     */
    @Nonnull
    DeleteTransactionCallback deleteDependentImages(ImmutableSet<AlbumImageId> imageIds);
}
