package com.ellebex.toro.common.shared.server.storage;

import java.net.URL;
import java.net.URLConnection;

import javax.annotation.Nonnull;

/**
 * An image to be loaded from a URL: the opened connection and the image format ("jpg", "png", "gif")
 * its content type tells.
 */
public final class URLImageFile {

    private final URL _url;

    private final URLConnection _connection;

    private final String _formatType;

    /**
     * Holds a connection that is already open. Reading its stream and disconnecting are left to
     * the user of this object, and formatType is not checked here.
     */
    public URLImageFile(@Nonnull final URL url, @Nonnull final URLConnection connection, @Nonnull final String formatType) {
        _url = url;
        _connection = connection;
        _formatType = formatType;
    }

    @Nonnull
    public URL getUrl() {
        return _url;
    }

    @Nonnull
    public URLConnection getConnection() {
        return _connection;
    }

    /**
     * @return the image format, e.g. "png"
     */
    @Nonnull
    public String getFormatType() {
        return _formatType;
    }

    @Override
    public String toString() {
        return "URLImageFile[" + _url + ", " + _formatType + "]";
    }
}
