package com.ellebex.toro.mybatis.toolbox;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The databases the application runs on.
 */
public enum SupportedJdbcDriver {
    POSTGRES("jdbc:postgresql:"),
    ORACLE("jdbc:oracle:");

    private final String _urlPrefix;

    SupportedJdbcDriver(final String urlPrefix) {
        _urlPrefix = urlPrefix;
    }

    /**
     * The database of a JDBC connection URL.
     *
     * @throws IllegalArgumentException for any other database
     */
    @Nonnull
    public static SupportedJdbcDriver driverFromUrl(@Nonnull final String jdbcUrl) {
        final String url = jdbcUrl.trim().toLowerCase(Locale.ROOT);
        for (final SupportedJdbcDriver driver : values()) {
            if (url.startsWith(driver._urlPrefix)) {
                return driver;
            }
        }
        // The message keeps the URL as passed, before trimming.
        throw new IllegalArgumentException("Unsupported database of JDBC URL " + jdbcUrl);
    }
}
