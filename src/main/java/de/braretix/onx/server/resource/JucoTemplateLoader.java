package de.braretix.onx.server.resource;

import freemarker.cache.URLTemplateLoader;

import java.net.URL;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Loads FreeMarker templates by their path on the classpath (e.g. {@code static/less/juco/vars.less}),
 * for templates that are not in the folder of the class that renders them.
 */
public class JucoTemplateLoader extends URLTemplateLoader {

    private final ClassLoader _classLoader;

    public JucoTemplateLoader() {
        // By default, resources are looked up with the class loader that loaded this class.
        this(JucoTemplateLoader.class.getClassLoader());
    }

    public JucoTemplateLoader(@Nonnull final ClassLoader classLoader) {
        _classLoader = classLoader;
    }

    @CheckForNull
    @Override
    protected URL getURL(final String name) {
        // ClassLoader.getResource takes paths without a leading '/', so "/static/x" is looked up
        // as "static/x".
        final String path = name.startsWith("/") ? name.substring(1) : name;
        // An empty name gives null, which URLTemplateLoader treats as "template not found".
        return path.isEmpty() ? null : _classLoader.getResource(path);
    }
}
