package de.braretix.onx.thumbor.business;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Makes thumbnails of images with the Thumbor image service.
 */
public interface ThumborService {

    /**
     * @return whether a thumbnail can be made of files of the given mime type
     */
    boolean thumbnailAvailable(@Nonnull String mimeType);

    /**
     * @return the address of a thumbnail of the image that fits into the given size, null if no
     *         thumbnail can be made of files of the mime type
     */
    @CheckForNull
    String getThumbnailUrl(@Nonnull String imageUrl, @Nonnull String mimeType, int width, int height);
}
