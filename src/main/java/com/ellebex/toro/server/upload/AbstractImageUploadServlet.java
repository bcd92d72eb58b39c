package com.ellebex.toro.server.upload;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * Super Class for Servlet Classes that handle image uploads. Includes checks for file size, content type (file
 * extension).
 */
public abstract class AbstractImageUploadServlet {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractImageUploadServlet.class);

	protected final StorageServerHelper _storageServerHelper;

	protected final I18nService _i18nService;

	private final Settings _settings;

	private final SessionAuthorizationContextProvider _authorizationContextProvider;

	private final ImmutableSet<String> _acceptableContentTypes;

	/**
	 * Defaults to the storage helper's image sizes until setActiveImageSizes replaces it; every
	 * later save uses whatever collection is held here at that time.
	 */
	private Collection<ImageSize> _activeImageSizes = StorageServerHelper.DEFAULT_IMAGE_SIZES;

	@ParametersAreNonnullByDefault
	protected AbstractImageUploadServlet(final Settings settings, final StorageServerHelper storageServerHelper,
			final SessionAuthorizationContextProvider authorizationContextProvider, final I18nService i18nService,
			final Set<String> acceptableContentTypes) {
		_settings = settings;
		_storageServerHelper = storageServerHelper;
		_authorizationContextProvider = authorizationContextProvider;
		_i18nService = i18nService;

		// Copied once, so later changes to the caller's set do not affect which extensions are
		// accepted.
		_acceptableContentTypes = ImmutableSet.copyOf(acceptableContentTypes);
	}

	/**
	 * Returns an UploadResult with the given error message
	 */
	protected abstract UploadResult returnError(HttpServletRequest request, final String message);

	protected String getSizeUnacceptableError(final AuthorizationContextWithLocale authCtx) {
		return _i18nService
				.createProxy(BasicMessages.class, authCtx.getLocale())
				.imageSizeUnacceptable(_settings.getImageMaxFileSize().intValue());
	}

	protected String getDimensionUnacceptableError(final AuthorizationContextWithLocale authCtx) {
		// TODO move the hardcoded values (4000 and 4000) to the settings
		return _i18nService.createProxy(BasicMessages.class, authCtx.getLocale())
				.fileExceedsImageDimensionRestrictions(4000, 4000);
	}

	/**
	 * Handles an image upload. This includes fetching the authorization context and a check of the uploaded files.
	 * The result is written directly to the response, so null is returned.
	 * 
	 * To handle the type of request (e.g. json response for AJAX) overwrite {@link AbstractImageUploadServlet#saves(List, AuthorizationCheckContextWithUserId, HashMap)}
	 * and {@link AbstractImageUploadServlet#returnError(HttpServletRequest, String)}
	 */
    public ModelAndView handleRequest(final MultipartHttpServletRequest request, final HttpServletResponse response) throws IOException {

        // Resolved before the files are read; the same context is used for message locale in the
        // checks and for saving.
        final AuthorizationContext authorizationContext = _authorizationContextProvider
                .getAuthorizationContextForCurrentUser(request);

        final List<MultipartFile> items = getFileItems(request);
        
        // A null result writes nothing, leaving the response body empty.
        final UploadResult result = handleUpload(request, authorizationContext, items);
		if (result != null) {
			response.setContentType(result.getContentType());
			response.getWriter().write(result.getContent());
		}

        // Null tells Spring MVC that the response has already been written and no view should be
        // rendered.
        return null;
    }

	@CheckForNull
	private UploadResult handleUpload(@Nonnull final MultipartHttpServletRequest request, @Nonnull final AuthorizationContext authorizationContext,
			@Nullable final List<MultipartFile> files) throws IOException {
		
		// Only a null list skips the upload silently; an empty list still reaches the "No images
		// uploaded" error below.
		if (files == null) {
			return null;
		}
		final StringBuilder messages = new StringBuilder();
		request.getFileMap();
		// Every file is checked before anything is saved, so one bad file rejects the whole
		// request with all messages gathered.
		for (final MultipartFile file : files) {
			messages.append(checkFile(file, authorizationContext));
		}

		final HashMap<String, String> parameters = Maps.newHashMap();
		final Enumeration<String> names = request.getParameterNames();
		// Only parameters with exactly one value are kept; repeated parameters are dropped rather
		// than choosing one value.
		while (names != null && names.hasMoreElements()) {
			final String parameterName = names.nextElement();

			final String[] values = request.getParameterValues(parameterName);
			if (values != null && values.length == 1) {
				parameters.put(parameterName, values[0]);
			}
		}

		// Errors are checked before saving, so saves only ever receives files that passed every
		// check.
		if (messages.length() > 0) {
			return returnError(request, messages.toString());
		}

		if (files.size() <= 0) {
			return returnError(request, "No images uploaded");
		}
		
		return saves(files, authorizationContext, parameters);
	}

	/**
	 * check if the image's overall pixel count fits the allowed maximum; images without a matching reader are
	 * accepted, unreadable metadata is rejected
	 */
	private boolean isValidDimension(final MultipartFile fileItem) {
		// TODO dimension restrictions in a settings?
		final int maxDimension = 4000;

		try {
			final InputStream inputStream = fileItem.getInputStream();
			final ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
			ImageReader reader = null;
			try {
				// Takes the first reader that claims the format, or null when ImageIO does not
				// recognise the data.
				reader = Iterators.getNext(ImageIO.getImageReaders(iis), null);
				if (reader != null) {
					reader.setInput(iis);

					// special check for overall pixel count, to reject
					// decompression bombs
					final boolean exceedsDimensions = (long) reader.getWidth(0) * reader.getHeight(0) > (maxDimension * maxDimension);

					return !exceedsDimensions;
				}
				
				// Formats without a reader are not limited by dimensions here.
				return true;
			} finally {
				// The reader is disposed and both streams closed on every path, including early
				// returns.
				if (reader != null) {
					reader.dispose();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (iis != null) {
					iis.close();
				}
			}
		} catch (final IOException e) {
			LOG.error("image meta data could not be read." + e.getMessage(), e);
		}
		// Reached only after an IOException, so a file whose metadata cannot be read counts as
		// oversized.
		return false;
	}

	@CheckForNull
	protected List<MultipartFile> getFileItems(@Nonnull final MultipartHttpServletRequest request) {
		return new ArrayList<MultipartFile>(request.getFileMap().values());
	}

	/**
	 * Does checks on the file and creates error messages if necessary.
	 */
	protected String checkFile(final MultipartFile item, final AuthorizationContext authCtx) {
		// Empty string means the file passed; several failures are joined by newlines, so one file
		// can produce up to three lines.
		String result = "";
		if (!isContentTypeAcceptable(item)) {
			result = getContentTypeUnacceptableError(item.getOriginalFilename(), authCtx);
		}
		if (!isFileSizeAcceptable(item)) {
			if (!result.isEmpty()) {
				result += "\n";
			}
			result += getSizeUnacceptableError(authCtx);
		}
		// Runs even after a type or size failure, so the file is always opened and parsed once
		// more.
		if (!isValidDimension(item)) {
			if (!result.isEmpty()) {
				result += "\n";
			}
			result += getDimensionUnacceptableError(authCtx);
		}
		return result;
	}

	/**
	 * @param file
	 *            the file to check
	 * @return <code>true</code>, if size of the file is acceptable, <code>false</code> otherwise
	 */
	protected boolean isFileSizeAcceptable(final MultipartFile file) {
		// Equal to the limit is still accepted.
		return file.getSize() <= _settings.getImageMaxFileSize();
	}

	/**
	 * @param item
	 *            the file to check
	 * @return <code>true</code>, if the file type is acceptable, <code>false</code> otherwise
	 */
	protected boolean isContentTypeAcceptable(final MultipartFile item) {
		// Uses the text after the last dot, lower-cased, so "Photo.JPG" gives "jpg"; a name
		// without a dot is compared as a whole. The stated content type of the part is not
		// consulted.
		final String type = item
				.getOriginalFilename()
				.substring(item.getOriginalFilename().lastIndexOf('.') + 1)
				.toLowerCase();
		return _acceptableContentTypes.contains(type);
	}

	/**
	 * Saves the image on the storage server.
	 * Returns the result of the save.
	 */
	protected SaveImageResult saveFileOnStorageServer(final MultipartFile item, final String basePath,
			final String newFilename, final boolean squareOfImages) {
		return _storageServerHelper.saveFileOnStorageServer(item, basePath, newFilename, _activeImageSizes, squareOfImages);
	}

	/**
	 * deletes the image on the storage server.
	 */
	protected String deleteFileOnStorageServer(final String basePath, final String filename) {
		return _storageServerHelper.deleteFileOnStorageServer(basePath, filename);
	}

	public ImmutableSet<String> getAcceptableContentTypes() {
		return _acceptableContentTypes;
	}

	/**
	 * Saves all given image files and returns a UploadResult
	 */
	protected abstract UploadResult saves(@Nonnull List<MultipartFile> files, @Nonnull AuthorizationCheckContextWithUserId authorizationContext, @Nonnull HashMap<String, String> parameters);

	/**
	 * Sets the image sizes to be generated during image upload.
	 */
	public void setActiveImageSizes(Collection<ImageSize> imageSizes) {
		_activeImageSizes = imageSizes;
	}

	public String getContentTypeUnacceptableError(final String fileName, final AuthorizationContextWithLocale authCtx) {
		return _i18nService.createProxy(BasicMessages.class, authCtx.getLocale()).uploadErrorInvalidFiletype(fileName);
	}
}
