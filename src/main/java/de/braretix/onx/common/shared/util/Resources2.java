package de.braretix.onx.common.shared.util;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.annotation.Nonnull;

/**
 * Resource helpers missing in Guava's Resources.
 */
public final class Resources2 {

    private Resources2() {
        // utility class
    }

    /**
     * @param url the url to read
     * @param timeoutMillis connect and read timeout in milliseconds
     * @return a byte source that reads the url with the timeouts
     */
    @Nonnull
    public static ByteSource asByteSource(@Nonnull final URL url, final int timeoutMillis) {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                // Each openStream opens a new connection, so every read fetches the url again.
                final URLConnection connection = url.openConnection();
                // Per URLConnection, a timeout of 0 means no timeout and a negative value throws
                // IllegalArgumentException.
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                return connection.getInputStream();
            }

            @Override
            public String toString() {
                return "Resources2.asByteSource(" + url + ", " + timeoutMillis + ")";
            }
        };
    }
}
