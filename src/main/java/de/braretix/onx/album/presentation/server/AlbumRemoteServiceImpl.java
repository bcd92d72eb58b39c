/*
 * Server side of the album RPC service: each call gets the current user's authorization context
 * from the session provider, checks an album action against an id or a loaded record, then
 * delegates to AlbumService. Reads check ALBUM_READ, creation checks ALBUM_CREATE on the parent,
 * and the update methods check ALBUM_UPDATE on a record loaded first and wrapped as AlbumItem or
 * AlbumImageItem. Business-layer lookup failures, as InvalidIDException or a null album, become
 * InvalidIdServiceException for the client. The delete methods make no check here and hand the
 * context to the service instead.
 */
package de.braretix.onx.album.presentation.server;

import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.presentation.shared.AlbumRemoteService;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayObject;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.i18n.I18nServiceException;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose four collaborators are injected by field, so it must be obtained from the
 * container rather than built with new.
 */
@Service
public class AlbumRemoteServiceImpl implements AlbumRemoteService {

	@Autowired
	private AlbumService _albumService;

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private WorkstreamService _workstreamService;

	@Autowired
	private ItemService _itemService;

	@Override
	public Album getAlbumById(final AlbumId albumId) {

		final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		// The check is made on the bare id, before the album is loaded.
		authorizationContext.check(albumId, StaticAction.ALBUM_READ);

		// The same context that passed the check is handed to the service for the load.
		return _albumService.getAlbumById(albumId, authorizationContext);
	}
	
	@Override
	public Album getNoModuleAlbumByParentId(final GlobalId parentId) {
		final AuthorizationContext authorizationContext = _authorizationContextProvider
		.getAuthorizationContextForCurrentUser();
		final DBAlbum album;
		try {
			album = _albumService.getNoModuleDBAlbumByParentId(parentId);
		} catch (InvalidIDException e) {

			// The business exception is replaced by the client-facing one and its cause is not
			// attached.
			throw new InvalidIdServiceException();
		}

		// The album has to be loaded first here, because the check runs on the loaded record
		// wrapped as AlbumItem, not on the parent id.
		authorizationContext.check(new AlbumItem(album), StaticAction.ALBUM_READ);

		// The album is read again by its id through the context-aware call to produce the Album
		// that is returned.
		return _albumService.getAlbumById(album.getId(), authorizationContext);
	}

	@Override
	public Albums getAlbumsByParentId(final GlobalId itemId) {

		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		try {
			// The parent item is resolved first so the read check runs on the item itself; an
			// unknown id raises InvalidIDException, caught below.
			final Item<? extends GlobalId> item = _itemService.getByIdNonNull(itemId);
			authorizationContext.check(item, StaticAction.ALBUM_READ);
			return _albumService.getAlbumsByParentId(item, authorizationContext);
		} catch (final InvalidIDException e) {

			throw new InvalidIdServiceException();
		}
	}

	@Override
	public ListAndCount<Album> getAlbumListByParentId(final GlobalId itemId, final int offset, final int limit) {

		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		// Read permission is checked on the parent id; offset and limit are passed through
		// unchanged.
		authorizationContext.check(itemId, StaticAction.ALBUM_READ);

		return _albumService.getAlbumListByParentId(itemId, offset, limit, authorizationContext);
	}

	@Override
	public AlbumId insertAlbum(final DBAlbum album) {
		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		// Permission is checked on the parent because the album has no id of its own yet.
		authorizationContext.check(album.getParentId(), StaticAction.ALBUM_CREATE);
		// Module flag and owner are overwritten, so values sent by the client for them are
		// discarded.
		album.setModule(true);
		album.setOwnerId(authorizationContext.getUserId());

		return _albumService.insertDBAlbum(album, true);
	}

	@Override
	public ContentOverlayObject<AlbumImage> getImageById(final AlbumImageId imageId,
			final ContentOverlayParent contentOverlayParent) {

		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();
		authorizationContext.check(imageId, StaticAction.ALBUM_READ);

		final AlbumImage result = _albumService.getImageById(imageId, authorizationContext);

		// A missing image is returned as null, matching the nullable contract of the interface.
		if (result == null) {
			return null;
		}

		// The parent's accept receives a supplier listing the ids of every image in the same
		// album; Lists.transform yields a view that maps each DBAlbumImage to its id when read.
		List<? extends JCMediaContentId> ids = contentOverlayParent.accept(() -> {

			final ImmutableList<DBAlbumImage> images = _albumService.getImagesByAlbumId(result.getAlbumId());
			return Lists.transform(images, DBAlbumImage.TO_ID);

		});

		return new ContentOverlayObject<AlbumImage>(result, ids);
	}

	@Override
	public ListAndCount<AlbumImage> getImageListByAlbumId(final AlbumId albumId, final int offset, final int limit) {

		// Going through getAlbumById means ALBUM_READ is checked on the id there, and again below
		// on the loaded album.
		final Album albumById = getAlbumById(albumId);

		if (albumById == null) {
			throw new InvalidIdServiceException();
		}

		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();
		// The Album is cast to DBAlbum so it can be wrapped as an AlbumItem for the record-level
		// check.
		authorizationContext.check(new AlbumItem((DBAlbum) albumById), StaticAction.ALBUM_READ);

		return _albumService.getImageListByAlbumId(albumId, offset, limit, authorizationContext);
	}

	@Override
	public void updateAlbumTitle(final AlbumId id, final String title) {

		// The album is loaded before the context because the check below needs the record; the
		// same load, check, update order repeats in the two methods that follow.
		final DBAlbum album = InvalidIdServiceException.check(_albumService.getDBAlbumById(id));
		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		authorizationContext.check(new AlbumItem(album), StaticAction.ALBUM_UPDATE);

		_albumService.updateAlbumTitle(album, title);
	}

	@Override
	public void updateAlbumLocation(final AlbumId id, final String location) {

		final DBAlbum album = InvalidIdServiceException.check(_albumService.getDBAlbumById(id));
		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		authorizationContext.check(new AlbumItem(album), StaticAction.ALBUM_UPDATE);

		_albumService.updateAlbumLocation(album, location);
	}

	@Override
	public void updateAlbumDescription(final AlbumId id, final String description) {

		final DBAlbum album = InvalidIdServiceException.check(_albumService.getDBAlbumById(id));
		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		authorizationContext.check(new AlbumItem(album), StaticAction.ALBUM_UPDATE);

		_albumService.updateAlbumDescription(album, description);
	}

	@Override
	public void updateImageTitle(final AlbumImageId imageId, final String title) {

		final DBAlbumImage image = InvalidIdServiceException.check(_albumService.getDBImageById(imageId));

		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		authCtx.check(AlbumImageItem.of(image), StaticAction.ALBUM_UPDATE);

		// Length is validated only after the permission check; a null title skips it and is
		// stored. Example: 256 characters are rejected, 255 are accepted.
		if (title != null && title.length() > MAX_IMAGE_TITLE_LENGTH) {
			// The message is resolved on the server through a dynamic i18n proxy, with the limit
			// as argument, and thrown as I18nServiceException carrying that text.
			final I18nMessagesFactory factory = new I18nMessagesFactory();
			AlbumMessages messages = factory.createProxy(AlbumMessages.class);
			throw new I18nServiceException(factory.getMessage(messages.titleExceedMaximumLength(MAX_IMAGE_TITLE_LENGTH)));
		}

		// The loaded image is changed in place and then saved as a whole.
		image.setTitle(title);

		_albumService.updateDBImage(image);
	}

	@Override
	public void deleteImage(final AlbumImageId imageId) {
		// No check is made here; the current context is passed to deleteDBImage.
		_albumService.deleteDBImage(imageId, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}
	
	@Override
	public void deleteImages(final List<AlbumImageId> imageIds) {
		// Ids are deleted one at a time, each resolving its own context; if one throws, later ids
		// are not attempted and earlier deletions are not undone by this loop.
		for (final AlbumImageId id : imageIds) {
			deleteImage(id);
		}
	}
	
	@Override
	public void deleteAlbum(final AlbumId albumId) {
		// As with deleteImage, the context goes to the service rather than being checked here.
		_albumService.deleteDBAlbum(albumId,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	@Override
	public int getPostitionOfImage(final AlbumImageId id) {
		final DBAlbumImage image = _albumService.getDBImageById(id);
		final AuthorizationContext authorizationContext = _authorizationContextProvider
				.getAuthorizationContextForCurrentUser();

		// An unknown id returns -1 before any permission check is made.
		if (image == null) {
			return -1;
		} else {
			authorizationContext.check(AlbumImageItem.of(image), StaticAction.ALBUM_READ);
			// The position is the zero-based index in the order getImagesByAlbumId returns; for
			// example, the third image gives 2.
			final List<DBAlbumImage> images = _albumService.getImagesByAlbumId(image.getAlbumId());

			for (int i = 0; i < images.size(); i++) {
				// Ids are compared with equals; an image missing from its album's list falls
				// through to -1.
				if (images.get(i).getId().equals(id)) {
					return i;
				}
			}
		}

		return -1;
	}
}
