package de.braretix.propeye.handler;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Source of the stored texts.
 */
@ParametersAreNonnullByDefault
public interface PropertiesHandler {

    /**
     * The text stored for the key in the domain (a locale like "de" or "en_GB"; null for the
     * default), or null if none is stored.
     */
    @CheckForNull
    String getProperty(@Nullable String domain, String key);
}
