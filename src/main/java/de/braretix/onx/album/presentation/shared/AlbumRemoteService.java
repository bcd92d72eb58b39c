/*
 * Synchronous GWT RPC contract for albums and their images, shared by client and server code.
 * Every method declares ServiceException, and the constants are visible on both sides, so the
 * title limit can be checked wherever it is needed. Nullability annotations mark which results may
 * be absent and which arguments are required.
 */
package de.braretix.onx.album.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayObject;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The annotation binds the service to URL, resolved relative to the GWT module base URL.
 */
@RemoteServiceRelativePath(AlbumRemoteService.URL)
public interface AlbumRemoteService extends RemoteService {

	static final String URL = "/mdlalbum";

	/**
	 * Upper bound in characters for image titles, enforced by the server in updateImageTitle; a
	 * title of exactly 255 is allowed.
	 */
	static final int MAX_IMAGE_TITLE_LENGTH = 255;

	/**
	 * Null when no album matches the id.
	 */
	@CheckForNull
	public Album getAlbumById(final AlbumId albumId) throws ServiceException;

	public Album getNoModuleAlbumByParentId(GlobalId parentId) throws ServiceException;
	
	public Albums getAlbumsByParentId(final GlobalId itemId) throws ServiceException;

	public ListAndCount<Album> getAlbumListByParentId(final GlobalId itemId, final int offset, final int limit)
			throws ServiceException;

	/**
	 * The server sets the owner and module flag itself, so values sent for them are ignored.
	 */
	@Nonnull
	AlbumId insertAlbum(@Nonnull final DBAlbum album) throws ServiceException;

	@CheckForNull
	public ContentOverlayObject<AlbumImage> getImageById(@Nonnull final AlbumImageId imageId,
			@Nonnull final ContentOverlayParent contentOverlayParent) throws ServiceException;

	public ListAndCount<AlbumImage> getImageListByAlbumId(final AlbumId albumId, final int offset, final int limit) throws ServiceException;

	public void updateAlbumTitle(final AlbumId id, final String title) throws ServiceException;

	public void updateAlbumLocation(final AlbumId id, final String location) throws ServiceException;

	public void updateAlbumDescription(final AlbumId id, final String description) throws ServiceException;

	public void updateImageTitle(final AlbumImageId imageId, final String title) throws ServiceException;

	public void deleteImage(final AlbumImageId imageId) throws ServiceException;
	
	public void deleteImages(final List<AlbumImageId> imageIds) throws ServiceException;
	
	public void deleteAlbum(final AlbumId albumId) throws ServiceException;

	/**
	 * Returns the zero-based index of the image within its album, or -1 when it is not found.
	 */
	public int getPostitionOfImage(final AlbumImageId id) throws ServiceException;
}
