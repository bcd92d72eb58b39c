/*
 * Stores uploaded image files through the album service and reports, for each one, the stored
 * filename, the original name, the dimensions and, when an album was given, the new album image
 * id. Both public entry points run a single authorization check first and then pass every file, in
 * list order, through the private save routine. The album path checks the album-create action
 * against the album and records a database entry per image. The workstream path checks the
 * workstream-post action against the parent item and passes no album, so no database entry is
 * made. A ServiceException from any file ends the loop and propagates to the caller.
 */
package de.braretix.onx.server.upload;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.GlobalId;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Helper to save images to workstream/album.
 *
 */
@Service
@ParametersAreNonnullByDefault
public class AlbumImageUploadHelper {
	private static final Logger LOG = LoggerFactory.getLogger(AlbumImageUploadHelper.class);

	/**
	 * Storage helper used only to work out the format name of an upload before it is handed to the
	 * album service.
	 */
	private final StorageServerHelper _storageServerHelper;
	private final AlbumService _albumService;
	private final ItemService _itemService;

	@Autowired
	public AlbumImageUploadHelper(
			final StorageServerHelper storageServerHelper,
			final AlbumService albumService,
			final ItemService itemService) {
		_storageServerHelper= storageServerHelper;
		_albumService = albumService;
		_itemService = itemService;
	}

	@Nonnull
	private UploadedImageInfo save(final MultipartFile file, @Nullable final AlbumId album, final PersonId personId, final boolean generateFeedMessage) throws ServiceException {

		final String originalFilename= file.getOriginalFilename();
		final String format= _storageServerHelper.getFormatNameFromMultipartFile(file);

		final InputStream in;
		try {
			in = file.getInputStream();
		} catch (final IOException e) {
			LOG.error(e.getMessage(), e);
			throw new ServiceException("AlbumImageUploadServlet: "+e.getMessage(), e);
		}
			 
		// The album may be null here on the workstream path, and the album service receives it as
		// given.
		final SaveImageResult saveResult = _albumService.uploadImage(in, format, personId, album, originalFilename);
		if ( !saveResult.isOk() ) {
			throw new ServiceException("AlbumImageUploadServlet: "+saveResult.getMessage());
		}
		final String filename= saveResult.getFilename();
		if (filename==null) {
			throw new ServiceException("AlbumImageUploadServlet: no filename returned");
		}

		// A database image row is inserted only when an album is present, with an empty string as
		// the second argument and the caller's feed flag. For workstream uploads the id stays
		// null.
		final AlbumImageId newImageId = album!=null ? _albumService.insertDBImage(album, "", filename, personId, generateFeedMessage) : null;
		return new UploadedImageInfo(newImageId, saveResult.getWidth(), saveResult.getHeight(), filename, originalFilename);
	}

	/**
	 * Save images to album and generate db entries. Send message if necessary.
	 */
	@Nonnull
	public ImmutableList<UploadedImageInfo> saveImagesToAlbum(
			final List<MultipartFile> files,
			final AuthorizationCheckContextWithUserId authCtx,
			final AlbumId albumId,
			final boolean notifyOthers)
			throws PermissionDeniedException, NotLoggedInException, InvalidIDException {

		final ImmutableList.Builder<UploadedImageInfo> result = ImmutableList.builder();
		// The permission check runs once, before any file is stored, so a denial stores nothing.
		authCtx.check(albumId, StaticAction.ALBUM_CREATE);
		// save all files
		for (final MultipartFile f : files) {
			// Each file is saved under the checked user's id. If one file throws, the partially
			// filled builder is dropped, because the method never reaches build.
			result.add(save(f, albumId, authCtx.getUserId(), notifyOthers));
		}

		return result.build();
	}

	/**
	 * Save images to workstream. Do not create db entries.
	 */
	@Nonnull
	public ImmutableList<UploadedImageInfo> saveImagesToWorkstream(
			final List<MultipartFile> files,
			final AuthorizationCheckContextWithUserId authCtx,
			final GlobalId parentId)
			throws PermissionDeniedException, NotLoggedInException, InvalidIDException {

		final ImmutableList.Builder<UploadedImageInfo> result = ImmutableList.builder();
		// The parent id is first resolved to its item, and the workstream-post permission is
		// checked on that item once, before any file is saved.
		authCtx.check(_itemService.getByIdNonNull(parentId), StaticAction.WORKSTREAM_POST);
		
		// save all files
		for (final MultipartFile f : files) {
			// No album is passed and the feed flag is false, so save records no database row and
			// each result carries a null id.
			result.add(save(f, null, authCtx.getUserId(), false));
		}

		return result.build();
	}
}
