package de.braretix.onx.common.server.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.chat.model.ResourceWithHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.core.io.UrlResource;

/**
 * A {@link UrlResource} that keeps its connection, so that the response headers of the URL (content type,
 * length, disposition) can be passed on with its content.
 */
public class URLResourceWithHeaders extends UrlResource implements ResourceWithHeaders {

    /** Opened on first use; content and headers come from the same connection. */
    private URLConnection _connection;

    private Map<String, List<String>> _headers;

    /**
     * @throws MalformedURLException if the url is not valid
     */
    public URLResourceWithHeaders(@Nonnull final String url) throws MalformedURLException {
        super(url);
    }

    @Nonnull
    private synchronized URLConnection getConnection() throws IOException {
        // Opened at most once per instance. Every later call for content or headers reuses this
        // connection.
        if (_connection == null) {
            _connection = getURL().openConnection();
        }
        return _connection;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return getConnection().getInputStream();
    }

    @Nonnull
    @Override
    public synchronized Map<String, List<String>> getHeaders() {
        if (_headers == null) {
            Map<String, List<String>> headers;
            try {
                // If the connection cannot be opened, an empty map is cached. Later calls then
                // return it without trying again.
                headers = getConnection().getHeaderFields();
            } catch (final IOException e) {
                headers = null;
            }
            // A missing header map is also replaced by an empty one, so the result is never null.
            _headers = headers != null ? headers : ImmutableMap.<String, List<String>> of();
        }
        return _headers;
    }
}
