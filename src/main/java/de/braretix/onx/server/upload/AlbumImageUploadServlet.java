/*
 * Handles multipart image uploads posted to /upload/mdlalbum, delegating request handling to the
 * inherited image-upload base and overriding its saves and returnError hooks. The save step reads
 * albumId, parentId, parentType and notifyOthers from the request parameters. It then stores the
 * files through the album upload helper, into an album when albumId is present and into a
 * workstream otherwise. The reply is a JSON object listing each stored image. Permission, service
 * and invalid-id failures become JSON error results instead of propagating.
 */
package de.braretix.onx.server.upload;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.server.upload.AbstractImageUploadServlet;
import com.ellebex.toro.server.upload.JsonUploadResult;
import com.ellebex.toro.server.upload.UploadResult;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * Servlet to upload images to workstream/album.
 *
 */
@Controller
@ParametersAreNonnullByDefault
public class AlbumImageUploadServlet extends AbstractImageUploadServlet {
	/**
	 * Shared helper that performs the authorization checks and the actual storing for both upload
	 * paths.
	 */
	private final AlbumImageUploadHelper _albumImageUploadHelper;
	
	@Autowired
	@ParametersAreNonnullByDefault
	public AlbumImageUploadServlet(
	     	 final Settings settings, 
	     	 final StorageServerHelper storageServerHelper,
	     	 final SessionAuthorizationContextProvider authorizationContextProvider,
	     	 @Qualifier("acceptableImageUploadTypes") final Set<String> types,
	     	 final AlbumImageUploadHelper albumImageUploadHelper,
	     	 final I18nService i18nService) {
		super(settings, storageServerHelper, authorizationContextProvider, i18nService, types);
		_albumImageUploadHelper = albumImageUploadHelper;
	}

	@Override
   @RequestMapping("/upload/mdlalbum")
   public ModelAndView handleRequest(final MultipartHttpServletRequest request, final HttpServletResponse response) throws IOException {
      // Adds only the URL mapping; the work is delegated to the base handler.
      return super.handleRequest(request, response);
   }

	@Override
	protected UploadResult saves(
			final List<MultipartFile> files,
			final AuthorizationCheckContextWithUserId authCtx,
			final HashMap<String, String> parameters) {

		try {
			final String sAlbumId = parameters.get("albumId");
			// A missing albumId selects the workstream path below. parseLong throws
			// NumberFormatException on non-numeric input, and that exception is not among those
			// caught at the end of this method.
			final AlbumId albumId = (sAlbumId == null) ? null : new AlbumId(Long.parseLong(sAlbumId));
			final String sParentId = parameters.get("parentId");
			final String sParentType = parameters.get("parentType");
			// parentId is built only when both parentId and parentType are present. parentType
			// must equal an ItemType constant name exactly, or valueOf throws
			// IllegalArgumentException.
			final GlobalId parentId = (sParentId != null && sParentType != null) ? GlobalId.create(Long.parseLong(sParentId), ItemType.valueOf(sParentType)) : null;
			// Only the value "on", in any letter case and after trimming, enables notification; an
			// absent, blank or other value gives false. For example, " ON " trims to "ON" and
			// matches.
			final boolean notifyOthers = ("on".equalsIgnoreCase(StringUtils.trimToNull(parameters.get("notifyOthers"))));
			
			// albumId alone decides the path: null routes to the workstream save, which has no
			// notify parameter, and any other value routes to the album save.
			final ImmutableList<UploadedImageInfo> infos = albumId == null ?
					_albumImageUploadHelper.saveImagesToWorkstream(files, authCtx, parentId) :
					_albumImageUploadHelper.saveImagesToAlbum(files, authCtx, albumId, notifyOthers);
			// Images are gathered under one "images" key. With an empty info list that key is
			// never created and the reply is an empty object.
			final JSONObject result = new JSONObject();
			for (final UploadedImageInfo i : infos) {
				try {
					final JSONObject image= new JSONObject();
					
					final AlbumImageId id= i.getId();
					// Workstream uploads have no album image id, so their entries omit the id key.
					if (id!=null) {
						image.put("id", id.toString());
					}
					image.put("filename", i.getFilename());
					image.put("originalFilename", i.getOriginalFilename());
					image.put("width", i.getWidth());
					image.put("height", i.getHeight());
					// append creates a JSON array on its first call and adds to it afterwards, so
					// the images keep the order the helper returned.
					result.append("images", image);
				} catch (final JSONException e) {
				}
			}

			return JsonUploadResult.success(result);
		} catch (final PermissionDeniedException  e) {
			// The no-permission text is localized to the requesting user's locale through the i18n
			// proxy.
			return JsonUploadResult.error( _i18nService.createProxy(BasicConstants.class, authCtx.getLocale()).noPermission() );
		} catch (final ServiceException e) {
			// toString puts the exception class name in front of the message, so the client sees
			// both.
			return JsonUploadResult.error(e.toString());
		} catch (final InvalidIDException e) {
			return JsonUploadResult.error("Fail! Parent ID provided is not valid.");
		}
	}

	@Override
	protected UploadResult returnError(final HttpServletRequest request,
	        final String message) {
	   // Errors reported by the base handler use the same JSON error format as failures in saves.
	   return JsonUploadResult.error(message);
	}
}
