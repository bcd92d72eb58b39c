/*
 * Asynchronous counterpart used by GWT client code: each method mirrors one in AlbumRemoteService
 * with the same name and parameters, and the result moves into a trailing AsyncCallback. Void
 * methods take AsyncCallback<Void>, and the int result of getPostitionOfImage is boxed to Integer.
 * Results and ServiceExceptions arrive through the callback instead of a return or throw, so a
 * caller must continue its work inside onSuccess or onFailure. Names and parameter order have to
 * stay in step with the synchronous interface, which GWT pairs with this one.
 */
package de.braretix.onx.album.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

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

import javax.annotation.Nonnull;

public interface AlbumRemoteServiceAsync {

	public void insertAlbum(final DBAlbum album, AsyncCallback<AlbumId> callback);

	public void getAlbumById(final AlbumId albumId, AsyncCallback<Album> callback);

	public void getAlbumListByParentId(final GlobalId itemId, final int offset, final int limit,
			final AsyncCallback<ListAndCount<Album>> callback);

	public void getAlbumsByParentId(final GlobalId itemId, final AsyncCallback<Albums> callback);

	/**
	 * A missing image reaches onSuccess as a null value, not as a failure.
	 */
	public void getImageById(@Nonnull final AlbumImageId imageId,
			@Nonnull final ContentOverlayParent contentOverlayParent,
			@Nonnull final AsyncCallback<ContentOverlayObject<AlbumImage>> callback);

	public void getImageListByAlbumId(final AlbumId albumId, final int offset, final int limit,
			final AsyncCallback<ListAndCount<AlbumImage>> asyncCallback);

	public void updateImageTitle(final AlbumImageId imageId, final String title, final AsyncCallback<Void> callback);

	public void deleteImage(final AlbumImageId imageId, final AsyncCallback<Void> callback);

	public void deleteAlbum(final AlbumId albumId, final AsyncCallback<Void> callback);

	public void deleteImages(final List<AlbumImageId> imageIds, final AsyncCallback<Void> callback);

	public void updateAlbumTitle(final AlbumId id, final String title, final AsyncCallback<Void> callback);

	public void updateAlbumLocation(final AlbumId id, final String location, final AsyncCallback<Void> callback);

	public void updateAlbumDescription(final AlbumId id, final String description, final AsyncCallback<Void> callback);

	/**
	 * The callback receives -1 when the image cannot be found.
	 */
	public void getPostitionOfImage(final AlbumImageId id,@Nonnull final AsyncCallback<Integer> callback);
	
	public void getNoModuleAlbumByParentId(final GlobalId parentId, final AsyncCallback<Album> callback);
}
