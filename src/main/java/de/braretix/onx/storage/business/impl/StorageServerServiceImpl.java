/*
 * Resolves storage-server content into Guava ByteSources, read either over HTTP or from the local
 * file system. loadIfFromStorageServer accepts an arbitrary URL and handles it only when it begins
 * with the configured image server URL. In that case it strips the prefix and passes the rest as a
 * relative path to loadFileFromStorageServer. That method asks StorageServerConfig for the full
 * location and picks URL-based or file-based reading by whether the location starts with "http".
 */
package de.braretix.onx.storage.business.impl;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import de.braretix.onx.common.business.StorageServerConfig;
import de.braretix.onx.common.shared.util.Resources2;
import de.braretix.onx.storage.business.StorageServerService;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class StorageServerServiceImpl implements StorageServerService {

    /**
     * The value 60000 is passed to Resources2.asByteSource and is used only for http locations.
     */
    private static final int TIMEOUT = 60 * 1000;

    private final String _imageServerUrl;
    private final StorageServerConfig _storageServerConfig;

    @ParametersAreNonnullByDefault
    @Autowired
    public StorageServerServiceImpl(
        @Value("${imageServerUrl}") String imageServerUrl,
        StorageServerConfig storageServerConfig)
    {
        // The prefix must be non-empty, because an empty prefix would make every non-blank URL
        // match startsWith in loadIfFromStorageServer and be passed through unchanged.
        Preconditions.checkArgument(!imageServerUrl.isEmpty());
        _imageServerUrl = imageServerUrl;
        _storageServerConfig = storageServerConfig;
    }

    @Override
    public ByteSource loadFileFromStorageServer(String relPath)
        throws IOException
    {
        // The config turns the relative path into the full location that the check below
        // classifies.
        String fullPath = _storageServerConfig.getUrlWithPath(relPath);

        // Any location beginning with "http", including "https", is read through a URL; a
        // malformed one makes new URL throw MalformedURLException, which is an IOException.
        if (fullPath.startsWith("http")) {
            return Resources2.asByteSource(new URL(fullPath), TIMEOUT);
        }

        // Every other location is treated as a file path; the Guava ByteSource is lazy, so a
        // missing file only fails when its bytes are read.
        return Files.asByteSource(new File(fullPath));
    }

    @Override
    public ByteSource loadIfFromStorageServer(String url)
        throws IOException
    {
        // A null, empty or whitespace-only URL yields null rather than an exception.
        if (StringUtils.isBlank(url)) {
            return null;
        }

        if (url.startsWith(_imageServerUrl)) {
            return loadFileFromStorageServer(dropImageUrlPrefix(url));
        }

        return null;
    }

    @Nonnull
    private String dropImageUrlPrefix(String url) {
        // The caller has already checked startsWith, so the prefix length is always a valid
        // substring index.
        return url.substring(_imageServerUrl.length());
    }
}
