package de.braretix.onx.server.model;

import javax.annotation.Nonnull;

/**
 * Compares version strings of the platform's services. A version has the form
 * {@code MAJOR.MINOR.PATCH-BUILD}, e.g. {@code 12.7.0-93}.
 */
public final class JucoVersion {

    private JucoVersion() {
        // utility class
    }

    /**
     * Compares two versions without their build numbers (a trailing {@code -<digits>}), so
     * {@code 12.7.0-93} and {@code 12.7.0-95} are the same version.
     *
     * @return a negative number, zero or a positive number as the first version is lower, the same or
     *         higher
     */
    public static int compareWithoutBuildNumber(@Nonnull final String version1, @Nonnull final String version2) {
        // Example: "12.7.0-93" against "12.7.1-5" compares 12.7.0 with 12.7.1 and gives a negative
        // number.
        return new ComparableVersion(withoutBuildNumber(version1)).compareTo(new ComparableVersion(withoutBuildNumber(version2)));
    }

    @Nonnull
    private static String withoutBuildNumber(@Nonnull final String version) {
        // Only one trailing "-digits" is removed. "12.7.0-93" becomes "12.7.0", while
        // "1.0-SNAPSHOT" stays as it is.
        return version.trim().replaceFirst("-\\d+$", "");
    }
}
