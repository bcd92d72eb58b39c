package de.braretix.onx.common.shared.server.util;

import javax.annotation.Nonnull;

/**
 * Helpers for file names given in the settings.
 */
public final class Filenames {

    private Filenames() {
        // utility class
    }

    /**
     * @return the file name with a leading {@code ~} (alone or followed by the separator) replaced by
     *         the home directory of the user running the server
     */
    @Nonnull
    public static String replaceTildeByUserHome(@Nonnull final String fileName) {
        // Only a lone "~" or "~" before a separator is expanded; "~name/x" is returned as it is.
        if (fileName.equals("~") || fileName.startsWith("~/") || fileName.startsWith("~\\")) {
            return System.getProperty("user.home") + fileName.substring(1);
        }
        return fileName;
    }
}
