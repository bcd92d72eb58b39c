package de.braretix.onx.migration.business.impl;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Turns the external id read from an import file into the external id used for the id mapping.
 */
public interface ExternalIdResolver {

    /**
     * May return null, so callers must check the result before using it as a mapping key.
     */
    @CheckForNull
    String resolveExternalId(@Nullable String externalId);
}
