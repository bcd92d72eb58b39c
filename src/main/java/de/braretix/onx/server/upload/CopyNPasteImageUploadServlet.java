/*
 * Accepts an image pasted into CK Editor at /ckeditor/upload and stores it in the album that
 * belongs to the given parent item, answering in the CK Editor result format. The save step
 * requires parentId and parentType and looks up the parent's album. It saves through the album
 * helper with feed notification off, then returns the stored filename together with its full
 * original-size URL. Missing parameters, permission denial and invalid ids become CK Editor error
 * results.
 */
package de.braretix.onx.server.upload;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.server.upload.AbstractImageUploadServlet;
import com.ellebex.toro.server.upload.CKEditorUploadResult;
import com.ellebex.toro.server.upload.UploadResult;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * Servlet to handle copy 'n paste image uploads from CK Editor.
 *
 */
@Controller
@ParametersAreNonnullByDefault
public class CopyNPasteImageUploadServlet extends AbstractImageUploadServlet {
	private final AlbumImageUploadHelper _albumImageUploadHelper;
	/**
	 * Used only to find the album attached to the parent item.
	 */
	private final AlbumService _albumService;

	@Autowired
	@ParametersAreNonnullByDefault
	public CopyNPasteImageUploadServlet(
	     	 final Settings settings, 
	     	 final StorageServerHelper storageServerHelper,
	     	 final SessionAuthorizationContextProvider authorizationContextProvider,
	     	 @Qualifier("acceptableImageUploadTypes") final Set<String> types,
	     	 final AlbumImageUploadHelper albumImageUploadHelper,
	     	 final I18nService i18nService,
	     	 final AlbumService albumService) {
		super(settings, storageServerHelper, authorizationContextProvider, i18nService, types);
		_albumImageUploadHelper = albumImageUploadHelper;
		_albumService = albumService;
	}

	@Override
   @RequestMapping("/ckeditor/upload")
   public ModelAndView handleRequest(final MultipartHttpServletRequest request, final HttpServletResponse response) throws IOException {
      return super.handleRequest(request, response);
   }

	@Override
	protected UploadResult saves(final List<MultipartFile> files, final AuthorizationCheckContextWithUserId authCtx, final HashMap<String, String> parameters) {
		try {
			final String sParentId = parameters.get("parentId");
			final String sParentType = parameters.get("parentType");
			// If either parameter is missing, the method returns before any lookup or storage.
			if (sParentId==null || sParentType==null) {
				//bad request
				return CKEditorUploadResult.error("Fail! Parent ID provided is not valid.");
			}
			// parentType must be an exact ItemType constant name. Failures from parseLong and
			// valueOf are not among the exceptions caught below.
			final GlobalId parentId = GlobalId.create(Long.parseLong(sParentId), ItemType.valueOf(sParentType));
			
			// The client never names an album directly: the album comes from the parent item, and
			// the helper's album-create check runs against this id.
			final AlbumId albumId = _albumService.getNoModuleDBAlbumByParentId(parentId).getId();
			
			// Notification is always off for pasted images, and the permission check happens
			// inside the helper.
			final ImmutableList<UploadedImageInfo> infos = _albumImageUploadHelper.saveImagesToAlbum(files, authCtx, albumId, false);
			// With zero files, or with more than one, an error is returned. For example, two files
			// give "Only one image is supported, got 2".
			if (infos.size()!=1) {
				return CKEditorUploadResult.error(String.format("Only one image is supported, got %d", infos.size()));
			}
			final UploadedImageInfo info= infos.get(0);
			// The URL is built from the stored filename alone at ORIGINAL size, and the filename
			// is also passed as the first value of the success result.
			return CKEditorUploadResult.success(info.getFilename(), ImageUrlUtil.getFullAlbumImageUrl(ImageSize.ORIGINAL, info.getFilename()));
		} catch (final PermissionDeniedException  e) {
			// The no-permission text is localized to the requesting user's locale.
			return CKEditorUploadResult.error( _i18nService.createProxy(BasicConstants.class, authCtx.getLocale()).noPermission() );
		} catch (final InvalidIDException e) {
			return CKEditorUploadResult.error("Fail! Parent ID provided is not valid.");
		}
	}

	@Override
	protected UploadResult returnError(final HttpServletRequest request, final String message) {
	   // Base-handler errors are reported in the same CK Editor format as failures in saves.
	   return CKEditorUploadResult.error(message);
	}
}
