/*
 * Immutable value object describing one uploaded image: an optional album image id, its width and
 * height, and both its filename and its original filename.
 */
package de.braretix.onx.server.upload;

import de.braretix.onx.album.shared.model.AlbumImageId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UploadedImageInfo
{
	private final AlbumImageId _id;
	private final int _width;
	private final int _height;
	private final String _filename;
	private final String _originalFilename;

	/**
	 * Only the id may be null; the class-level annotation marks every other reference argument
	 * non-null, and nothing here checks it.
	 */
	public UploadedImageInfo(@Nullable final AlbumImageId id, final int width,
			final int height, final String filename,
			final String originalFilename)
	{
		_id = id;
		_width = width;
		_height = height;
		_filename = filename;
		_originalFilename = originalFilename;
	}

	@CheckForNull
	public AlbumImageId getId()
	{
		return _id;
	}

	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	@Nonnull
	public String getFilename()
	{
		return _filename;
	}

	@Nonnull
	public String getOriginalFilename()
	{
		return _originalFilename;
	}
}
