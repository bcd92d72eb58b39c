package com.ellebex.toro.admin.shared.server.superoperty;

import javax.annotation.Nonnull;

/**
 * Settings of uploaded files.
 */
public interface FileSettings {

    /**
     * Largest size of an uploaded image in bytes (10 MiB).
     */
    long IMAGE_MAX_FILE_SIZE = 10L * 1024 * 1024;

    /**
     * Largest size of an uploaded image in bytes.
     */
    @Nonnull
    default Long getImageMaxFileSize() {
        // 10 * 1024 * 1024 = 10,485,760 bytes, boxed into a Long.
        return IMAGE_MAX_FILE_SIZE;
    }
}
