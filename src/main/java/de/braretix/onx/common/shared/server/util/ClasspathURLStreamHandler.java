/*
 * Resolves the path of a URL as a class loader resource and returns that resource's own
 * connection, so reading the URL reads the resource.
 */
package de.braretix.onx.common.shared.server.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.annotation.Nonnull;

/**
 * Opens URLs of the form {@code classpath:path/to/resource} as resources of the class loader.
 */
public class ClasspathURLStreamHandler extends URLStreamHandler {

    private final ClassLoader _classLoader;

    public ClasspathURLStreamHandler() {
        // Without an argument, the loader that loaded this class is used.
        this(ClasspathURLStreamHandler.class.getClassLoader());
    }

    public ClasspathURLStreamHandler(@Nonnull final ClassLoader classLoader) {
        _classLoader = classLoader;
    }

    @Override
    protected URLConnection openConnection(final URL url) throws IOException {
        // Resource names have no leading slash, so one is stripped: classpath:/a/b.txt and
        // classpath:a/b.txt both look up a/b.txt.
        final String path = url.getPath().startsWith("/") ? url.getPath().substring(1) : url.getPath();
        final URL resource = _classLoader.getResource(path);
        // A missing resource fails while opening, with an IOException naming the stripped path.
        if (resource == null) {
            throw new IOException("Resource not found on the classpath: " + path);
        }
        return resource.openConnection();
    }
}
