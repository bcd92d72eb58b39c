package de.braretix.onx.storage.business;

import com.google.common.io.ByteSource;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service that abstracts the connection to the ONX Storage Server
 */
@ParametersAreNonnullByDefault
public interface StorageServerService {
    /**
     * Loads the file for the given path from storage server.
     *
     * @param relPath path relative to the storage/tenant ID.
     * @return bytes loaded from storage server
     */
    @Nonnull
    ByteSource loadFileFromStorageServer(String relPath)
        throws IOException;

    /**
     * Loads the content of the given url if it is present on
     * the storage server.
     *
     * @param url url of the file to load
     * @return bytes loaded from storage server or null if the URL
     *         is not on the storage server
     */
    @CheckForNull
    ByteSource loadIfFromStorageServer(String url)
        throws IOException;
}
