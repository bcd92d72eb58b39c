package de.braretix.onx.util.shared;

import javax.annotation.Nonnull;

/**
 * Formatting of document properties, implemented for the client and the server.
 */
public interface DocumentUtil {

    /**
     * @param size a size in bytes
     * @return the size for humans, e.g. "12 kB"
     */
    @Nonnull
    String getHumanReadableSize(long size);
}
