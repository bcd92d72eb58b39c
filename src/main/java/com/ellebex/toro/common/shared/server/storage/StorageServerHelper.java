/*
 * Defines the operations for storing and removing images and plain files on a storage server.
 * Image saves take a set of ImageSize values and a target filename and report through
 * SaveImageResult. Generic save, delete and trash operations report through status strings.
 * checkHealth signals an unavailable resource by throwing ServiceException.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.common.collect.ImmutableSet;

import java.io.InputStream;
import java.util.Collection;

import javax.annotation.Nonnull;

import org.springframework.web.multipart.MultipartFile;

public interface StorageServerHelper {

	/**
	 * These are seven sizes; ICON, ICON_LARGE, BANNER, LOGO, LOGO_SMALL, ORIGINAL_UNSCALED and the
	 * login and email logos are not included.
	 */
	public static final ImmutableSet<ImageSize> DEFAULT_IMAGE_SIZES = ImmutableSet.of(ImageSize.ORIGINAL,
			ImageSize.X_SMALL, ImageSize.SMALL,
			ImageSize.NORMAL, ImageSize.BIG,
			ImageSize.LARGE, ImageSize.ICON_SMALL);

	/**
	 * This stores the stream as is under folderPath, with no image decoding or resizing.
	 */
	@Nonnull
	String saveGenericFileOnStorageServer(@Nonnull InputStream inputStream, @Nonnull String folderPath,
			@Nonnull String filename);

	/**
	 * The shown implementation treats this like the five-argument version with squareOfImages set
	 * to false.
	 */
	SaveImageResult saveFileOnStorageServer(final MultipartFile file,
			final String basePath, final String newFilename,
			final Collection<ImageSize> imageSizes);

	SaveImageResult saveFileOnStorageServer(final MultipartFile file,
			final String basePath, final String newFilename,
			final Collection<ImageSize> imageSizes, final boolean squareOfImages);

	/**
	 * Copies the file to the storage-server.
	 */
	SaveImageResult saveFileOnStorageServer(final URLImageFile inputStream,
			final String basePath, final String newFilename,
			final Collection<ImageSize> imageSizes, final boolean squareOfImages);

	/**
	 * In the shown implementation, this returns "ok" or the first failing folder's message after
	 * walking the image size folders.
	 */
	String deleteFileOnStorageServer(final String basePath, final String filename);

	String deleteFileOnStorageServerPermanently(final String basePath, final String filename);

    String deleteGenericFileOnStorageServer(final String path, final String filename);

	String deleteGenericFileOnStorageServerPermanently(final String path, final String filename);

	String trashFileOnStorageServer(@Nonnull String folderPath, @Nonnull String filename);

	/**
	 * This returns the lowercased text after the last dot.
	 */
	@Nonnull
	String getFormatNameFromFilename(@Nonnull String filename);

	@Nonnull
	String getFormatNameFromMultipartFile(@Nonnull final MultipartFile file);

	/**
	 * Saves the image read from imgInputStream in the requested sizes.
	 */
	SaveImageResult saveFileOnStorageServer(final InputStream imgInputStream, final String formatType,
			final String basePath, final String newFilename,
			final Collection<ImageSize> imageSizes, final boolean squareOfImages);

	/**
	 * replaces gif by png, otherwise returns the extension.
	 */
	@Nonnull
	String getExtension(@Nonnull String filename);

	/**
	 * Check if the resource is available, throwing otherwise.
	 */
	void checkHealth() throws ServiceException;

}
