package com.ellebex.toro.common.shared.server.storage;

import de.braretix.onx.common.shared.server.util.StorageServerUtil;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The result of saving an image on the storage server: "ok" with the stored file and its size, or the
 * error message.
 */
public final class SaveImageResult {

    private final String _message;

    private final String _filename;

    private final int _width;

    private final int _height;

    /**
     * A failure.
     *
     * @param message what went wrong
     */
    public SaveImageResult(@Nonnull final String message) {
        // A failure has no file name and a size of 0x0.
        this(message, null, 0, 0);
    }

    /**
     * @param message "ok" for success
     * @param filename the name of the stored file
     * @param width the width of the original image in pixels
     * @param height the height of the original image in pixels
     */
    public SaveImageResult(@Nonnull final String message, @CheckForNull final String filename, final int width, final int height) {
        // Width and height are those of the original image, not of the stored size.
        _message = message;
        _filename = filename;
        _width = width;
        _height = height;
    }

    /**
     * @return true if the image was saved
     */
    public boolean isOk() {
        // Success is decided by the message alone. The file name and size are not checked.
        return StorageServerUtil.isOk(_message);
    }

    @Nonnull
    public String getMessage() {
        return _message;
    }

    /**
     * @return the name of the stored file, null for a failure
     */
    @CheckForNull
    public String getFilename() {
        return _filename;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    @Override
    public String toString() {
        return "SaveImageResult[" + _message + ", " + _filename + ", " + _width + "x" + _height + "]";
    }
}
