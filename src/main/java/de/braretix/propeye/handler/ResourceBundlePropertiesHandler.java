package de.braretix.propeye.handler;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import com.google.common.collect.ImmutableList;

/**
 * Reads the texts from the properties files (UTF-8) of one or more resource bundles, e.g. base name
 * "i18n/texts" for i18n/texts.properties, i18n/texts_de.properties; the text of a key is taken from the
 * first bundle (in the order of the base names) that has the key.
 */
@ParametersAreNonnullByDefault
public class ResourceBundlePropertiesHandler implements PropertiesHandler {

    /**
     * No fallback to the JVM default locale; lookup still goes up the parent chain, e.g. en_GB,
     * en, root.
     */
    private static final ResourceBundle.Control CONTROL =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private final ImmutableList<String> _baseNames;

    /**
     * @param baseNames the base names of the bundles (in Spring XML also one comma separated value)
     */
    public ResourceBundlePropertiesHandler(final String... baseNames) {
        final ImmutableList.Builder<String> names = ImmutableList.builder();
        for (final String baseName : baseNames) {
            if (baseName != null && !baseName.trim().isEmpty()) {
                names.add(baseName.trim());
            }
        }
        _baseNames = names.build();
    }

    @Override
    @CheckForNull
    public String getProperty(@Nullable final String domain, final String key) {
        // "en_GB" and "en-GB" give the same locale; null or empty uses only the root bundle.
        final Locale locale = domain == null || domain.isEmpty() ? Locale.ROOT
                : Locale.forLanguageTag(domain.replace('_', '-'));
        for (final String baseName : _baseNames) {
            try {
                final ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale, CONTROL);
                // containsKey also searches parent bundles, so a root text of an earlier base name
                // wins over a locale text of a later one.
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (final MissingResourceException e) {
                // no bundle of this base name: try the next one
            }
        }
        return null;
    }
}
