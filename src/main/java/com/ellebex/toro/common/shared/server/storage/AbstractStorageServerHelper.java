/*
 * Reads an image once at its original size from an upload, a URL connection or a raw stream, then
 * writes a resized copy into a per-size folder for each requested ImageSize. The actual writing
 * and deleting are left to subclasses through the abstract saveImageFile and the interface's
 * generic delete methods. The upload and URL overloads each work out the format and open a stream,
 * then pass both to the InputStream overload, which does all the work. Every step reports a string
 * where a trimmed "ok" means success, and the first other value stops the run and is handed back.
 * Format names come from the content type or the filename extension, and gif is written as png.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.server.util.StorageServerUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public abstract class AbstractStorageServerHelper implements StorageServerHelper {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractStorageServerHelper.class);

	/**
	 * These banner bounds are maxima: the banner path passes maxScale, so an image within 250x50
	 * is kept as it is, and a larger one shrinks inside the box with its aspect ratio kept.
	 */
	private static final int IMAGE_BANNER_MAXIMUM_SIZE_X = 250;

	private static final int IMAGE_BANNER_MAXIMUM_SIZE_Y = 50;

	/**
	 * Non-square sizes go through Thumbnailator size(), which fits the image inside the box and
	 * keeps its aspect ratio, so 640x480 in 64x192 becomes 64x48.
	 */
	private static final int IMAGE_SMALL_SIZE_X = 64;

	private static final int IMAGE_SMALL_SIZE_Y = 192;

	private static final int IMAGE_X_SMALL_SIZE_X = 35;

	private static final int IMAGE_X_SMALL_SIZE_Y = 47;

	private static final int IMAGE_LARGE_SIZE_X = 224;

	private static final int IMAGE_LARGE_SIZE_Y = 672;

	private static final int IMAGE_NORMAL_SIZE_X = 64;

	private static final int IMAGE_NORMAL_SIZE_Y = 192;

	private static final int IMAGE_LOGO_SIZE_X = 64;

	private static final int IMAGE_LOGO_SIZE_Y = 192;

	private static final int IMAGE_BIG_SIZE_X = 150;

	private static final int IMAGE_BIG_SIZE_Y = 450;

	private static final int IMAGE_ICON_SIZE_X = 35;

	private static final int IMAGE_ICON_SIZE_Y = 35;

	private static final int IMAGE_LOGO_SMALL_SIZE_X = 64;

	private static final int IMAGE_LOGO_SMALL_SIZE_Y = 192;

	/**
	 * ORIGINAL is capped at these bounds with maxScale: 3360x1050 becomes 1680x525, and 1024x768
	 * is kept at scale 1.
	 */
	private static final int MAX_IMAGE_WIDTH = 1680;

	private static final int MAX_IMAGE_HEIGHT = 1050;

	public static final int IMAGE_NG_LOGIN_PAGE_SIZE_X = 330;
	
	public static final int IMAGE_NG_LOGIN_PAGE_SIZE_Y = 70;
	
	/**
	 * This size is used with a height of Integer.MAX_VALUE, so only the width bounds the email
	 * header copy.
	 */
	public static final int IMAGE_EMAIL_HEADER_LOGO_SIZE_X = 590;

	/**
	 * This one value serves as both width and height for ICON_LARGE, whether the image is cropped
	 * to a square or fitted.
	 */
	public static final int IMAGE_ICON_LARGE_SIZE = 50;

	/**
	 * The ICON_SMALL dimensions are read from this on every save rather than taken from constants.
	 */
	protected final Settings _settings;

	/**
	 * This is the success marker; the checks in this class compare trimmed results against the
	 * same literal "ok".
	 */
	static final String OK_RESULT = "ok";

	/**
	 * The constructor is package-private, so subclasses must live in this package.
	 */
	AbstractStorageServerHelper(@Nonnull final Settings settings) {
		_settings = settings;
	}

	@Override
	public SaveImageResult saveFileOnStorageServer(final MultipartFile file,
			final String basePath, String newFilename,
			final Collection<ImageSize> imageSizes) {
		// Non-square output is the default.
		return saveFileOnStorageServer(file, basePath, newFilename, imageSizes, false);
	}

	@Override
	public SaveImageResult saveFileOnStorageServer(final MultipartFile item,
			final String basePath, final String newFilename,
			final Collection<ImageSize> imageSizes,
			final boolean squareOfImages) {
		// The format is worked out before the stream is opened, first from the content type and
		// then from the file name.
		final String formatType = getFormatNameFromMultipartFile(item);
		try {
			return saveFileOnStorageServer(item.getInputStream(), formatType, basePath, newFilename,
					imageSizes,
					squareOfImages);
		}
		catch (final IOException e) {
			LOG.warn("io exception:", e);
			return new SaveImageResult(e.getMessage());
		}
	}

	@Override
	public SaveImageResult saveFileOnStorageServer(final URLImageFile imageUrl, final String basePath,
			final String newFilename,
			final Collection<ImageSize> imageSizes,
			final boolean squareOfImages) {

		// try-with-resources closes the connection stream once every size has been handled or an
		// error has returned.
		try (final InputStream fileInputStream = imageUrl.getConnection().getInputStream()) {
			return saveFileOnStorageServer(fileInputStream, imageUrl.getFormatType(), basePath, newFilename, imageSizes, squareOfImages);
		} catch (final IOException e) {
			LOG.warn("io exception:", e);
			return new SaveImageResult(e.getMessage());
		}
	}

	@Override
	public SaveImageResult saveFileOnStorageServer(final InputStream imgInputStream,
												   final String formatTypeInput,
												   final String basePath,
												   final String newFilename,
												   final Collection<ImageSize> imageSizes,
												   final boolean squareOfImages) {
		// This is a local copy because a gif format is rewritten to png below.
		String formatType = formatTypeInput;

		final BufferedImage img;
		try {
			// scale(1) decodes the stream once into memory, so every size below comes from this
			// single image and the stream is read only once.
			img = Thumbnails.of(imgInputStream).scale(1).asBufferedImage(); //read image in original size
		}
		catch (final IOException e) {
			LOG.warn("io exception:", e);
			return new SaveImageResult(e.getMessage());
		}
		if (img == null) {
			return new SaveImageResult("Error by file-reading. Maybe file is corrupted.");
		}

		//Gif will be saved to storage server as Png
		if (formatType.equals("gif")) {
			formatType = "png";
			// The assert runs only when assertions are enabled. The caller must already have given
			// a .png name, which getExtension produces for .gif names.
			assert newFilename.substring(newFilename.lastIndexOf(".")).equalsIgnoreCase(".png");
		}

		String result;
		String fullBasePath;

		// Sizes are written in the order of these blocks, not in the collection's order. When a
		// later size fails, the copies already written stay in storage.
		if (imageSizes.contains(ImageSize.ORIGINAL)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, basePath),
					newFilename, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT, true);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.X_SMALL)) {
			fullBasePath = ImageUrlUtil.getImagePath(ImageSize.X_SMALL, basePath);
			// With squareOfImages, the image is centre-cropped to a 35x35 square and the _Y bound
			// is ignored.
			if (squareOfImages) {
				result = this.saveSquareImageFile(img,
						formatType, fullBasePath, newFilename, IMAGE_X_SMALL_SIZE_X);
			}
			else {
				result = this.saveImageFile(img, formatType, fullBasePath,
						newFilename, IMAGE_X_SMALL_SIZE_X, IMAGE_X_SMALL_SIZE_Y,
						false);
			}
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.SMALL)) {
			fullBasePath = ImageUrlUtil.getImagePath(ImageSize.SMALL, basePath);
			if (squareOfImages) {
				result = this.saveSquareImageFile(img,
						formatType, fullBasePath, newFilename, IMAGE_SMALL_SIZE_X);
			}
			else {
				result = this.saveImageFile(img, formatType, fullBasePath,
						newFilename, IMAGE_SMALL_SIZE_X, IMAGE_SMALL_SIZE_Y,
						false);
			}
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.NORMAL)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.NORMAL, basePath),
					newFilename,
					IMAGE_NORMAL_SIZE_X, IMAGE_NORMAL_SIZE_Y, false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.LARGE)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.LARGE, basePath),
					newFilename,
					IMAGE_LARGE_SIZE_X, IMAGE_LARGE_SIZE_Y, false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.BIG)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.BIG, basePath),
					newFilename,
					IMAGE_BIG_SIZE_X, IMAGE_BIG_SIZE_Y, false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.ICON)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.ICON, basePath),
					newFilename,
					IMAGE_ICON_SIZE_X, IMAGE_ICON_SIZE_Y, false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.ICON_LARGE)) {
			fullBasePath = ImageUrlUtil.getImagePath(ImageSize.ICON_LARGE, basePath);
			if (squareOfImages) {
				result = this.saveSquareImageFile(img, formatType, fullBasePath, newFilename,
						IMAGE_ICON_LARGE_SIZE);
			}
			else {
				result = this.saveImageFile(img, formatType, fullBasePath, newFilename, IMAGE_ICON_LARGE_SIZE, IMAGE_ICON_LARGE_SIZE,
						false);
			}
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		// The bounds come from _settings, not from constants.
		if (imageSizes.contains(ImageSize.ICON_SMALL)) {
			fullBasePath = ImageUrlUtil.getImagePath(ImageSize.ICON_SMALL, basePath);
			result = this.saveImageFile(img, formatType, fullBasePath,
					newFilename, _settings.getImageIconSmallSizeX(), _settings.getImageIconSmallSizeY(), false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.LOGO)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.LOGO, basePath),
					newFilename,
					IMAGE_LOGO_SIZE_X, IMAGE_LOGO_SIZE_Y, false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		if (imageSizes.contains(ImageSize.LOGO_SMALL)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.LOGO_SMALL, basePath),
					newFilename,
					IMAGE_LOGO_SMALL_SIZE_X, IMAGE_LOGO_SMALL_SIZE_Y, false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		// maxScale is true here, so a banner is only shrunk, never enlarged.
		if (imageSizes.contains(ImageSize.BANNER)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.BANNER, basePath),
					newFilename,
					IMAGE_BANNER_MAXIMUM_SIZE_X, IMAGE_BANNER_MAXIMUM_SIZE_Y, true);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		// The image goes straight to the subclass writer with no resizing, so MAX_IMAGE_WIDTH and
		// MAX_IMAGE_HEIGHT do not apply.
		if (imageSizes.contains(ImageSize.ORIGINAL_UNSCALED)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.ORIGINAL_UNSCALED, basePath),
					newFilename);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}
		
		if (imageSizes.contains(ImageSize.NG_LOGIN_PAGE_LOGO)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.NG_LOGIN_PAGE_LOGO, basePath),
					newFilename,
					IMAGE_NG_LOGIN_PAGE_SIZE_X, IMAGE_NG_LOGIN_PAGE_SIZE_Y, false);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		// Only the width limits: 1180x400 becomes 590x200, and a 500px-wide image is kept as it
		// is.
		if (imageSizes.contains(ImageSize.EMAIL_HEADER_LOGO)) {
			result = this.saveImageFile(img, formatType,
					ImageUrlUtil.getImagePath(ImageSize.EMAIL_HEADER_LOGO, basePath),
					newFilename,
					IMAGE_EMAIL_HEADER_LOGO_SIZE_X, Integer.MAX_VALUE, true);
			if (!result.trim().equals("ok")) {
				return new SaveImageResult(result);
			}
		}

		// The width and height reported are those of the decoded original, not of any scaled copy.
		return new SaveImageResult("ok", newFilename, img.getWidth(), img.getHeight());
	}

	/**
	 * size(w, w) with crop(CENTER) scales the image until it covers the square, then cuts out the
	 * middle. For example, 200x100 to 64 scales to 128x64 and keeps the centre 64x64. An
	 * IOException becomes a fixed message.
	 */
	private String saveSquareImageFile(final BufferedImage img, final String formatType, final String fullBasePath, final String filename,
			final int squareWidth) {
		final Thumbnails.Builder<BufferedImage> toSave = Thumbnails.of(img).size(squareWidth, squareWidth)
				.crop(Positions.CENTER);
		try {
			return this.saveImageFile(toSave.asBufferedImage(), formatType, fullBasePath, filename);
		}
		catch (final IOException e) {
			return "Error while saving square image.";
		}
	}

	/**
	 * With maxScale, an image already inside both bounds is written at scale 1, and a larger one
	 * is fitted inside the box. Without maxScale, the image is always fitted to the box. An
	 * IllegalArgumentException from setting the size becomes a message, and so does an IOException
	 * during resizing.
	 */
	private String saveImageFile(final BufferedImage img,
			final String formatType, final String fullBasePath,
			final String filename, final int scaleX, final int scaleY,
			final boolean maxScale) {
		final Thumbnails.Builder<BufferedImage> toSave = Thumbnails.of(img);

		if (maxScale) {
			if (img.getHeight() <= scaleY && img.getWidth() <= scaleX) {
				toSave.scale(1);
			} else {
				try {
					toSave.size(scaleX, scaleY);
					toSave.keepAspectRatio(true);
				} catch (final IllegalArgumentException e) {
					return "Error while scaling. The image size is not allowed.";
				}
			}
		} else {
			toSave.size(scaleX, scaleY);
		}

		try {
			return this.saveImageFile(toSave.asBufferedImage(), formatType,
					fullBasePath, filename);
		} catch (final IOException e) {
			return "Error when saving scaled image to storageserver";
		}
	}

	/**
	 * Subclasses return "ok" on success; callers trim the result first, so surrounding whitespace
	 * is tolerated. Any other string is passed back to the caller unchanged as the failure
	 * message.
	 */
	protected abstract String saveImageFile(final BufferedImage img,
											final String formatType,
											final String fullBasePath,
											final String filename);

	@Override
	public String deleteFileOnStorageServer(final String basePath, final String filename) {
		return internalDeleteFileOnStorageServer(basePath, filename, false);
	}

	@Override
	public String deleteFileOnStorageServerPermanently(final String basePath, final String filename) {
		return internalDeleteFileOnStorageServer(basePath, filename, true);
	}

	/**
	 * Only these nine size folders are visited, in this order. Files saved under other sizes, such
	 * as LOGO or BANNER-like logo sizes outside the list, are not touched here. The first result
	 * that is not "ok" is returned at once, and later folders are then left alone.
	 */
	@Nonnull
	private String internalDeleteFileOnStorageServer(final String basePath, final String filename,
			final boolean permanently) {
		String result;
		for (final ImageSize type : ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.X_SMALL,
				ImageSize.SMALL, ImageSize.NORMAL, ImageSize.LARGE, ImageSize.BIG,
				ImageSize.ICON, ImageSize.ICON_SMALL, ImageSize.BANNER)) {
			if (permanently) {
				result = deleteGenericFileOnStorageServerPermanently(ImageUrlUtil.getImagePath(type, basePath), filename);
			} else {
				result = deleteGenericFileOnStorageServer(ImageUrlUtil.getImagePath(type, basePath), filename);
			}
			if (!result.trim().equals("ok")) {
				return result;
			}
		}
		return "ok";
	}

	@Override
	public String getFormatNameFromMultipartFile(final MultipartFile file) {
		// A null result from the content-type lookup falls through to the filename.
		final String result = StorageServerUtil.getFormatNameFromContentType(file.getContentType());
		if (result != null) {
			return result;
		}
		// The client's original filename is preferred, and the form part name is used when it is
		// null.
		final String filename = Objects.requireNonNullElse(file.getOriginalFilename(), file.getName());
		return getFormatNameFromFilename(filename);
	}

	@Override
	public String getFormatNameFromFilename(final String filename) {
		// Read in image format
		return filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
	}

	@Override
	public String getExtension(final String filename) {
		// The extension keeps its dot, so "a.GIF" becomes ".gif" and then ".png". A name with no
		// dot makes substring(-1) throw StringIndexOutOfBoundsException.
		String ext = filename.substring(filename.lastIndexOf('.')).toLowerCase();
		if (ext.equals(".gif")) {
			ext = ".png"; // no gifs anymore
		}
		return ext;
	}
}
