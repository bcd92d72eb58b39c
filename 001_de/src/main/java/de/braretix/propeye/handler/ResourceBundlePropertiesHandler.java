package de.braretix.propeye.handler;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads the texts from the properties files of a resource bundle (UTF-8), e.g. base name "i18n/texts"
 * for i18n/texts.properties, i18n/texts_de.properties.
 */
@ParametersAreNonnullByDefault
public class ResourceBundlePropertiesHandler implements PropertiesHandler {

    private static final ResourceBundle.Control CONTROL =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private final String _baseName;

    public ResourceBundlePropertiesHandler(final String baseName) {
        _baseName = baseName;
    }

    @Override
    @CheckForNull
    public String getProperty(@Nullable final String domain, final String key) {
        final Locale locale = domain == null || domain.isEmpty() ? Locale.ROOT
                : Locale.forLanguageTag(domain.replace('_', '-'));
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(_baseName, locale, CONTROL);
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (final MissingResourceException e) {
            return null;
        }
    }
}
