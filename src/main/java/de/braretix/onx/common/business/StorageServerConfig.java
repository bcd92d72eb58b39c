package de.braretix.onx.common.business;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import java.io.File;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Where the storage server keeps the uploaded files (images, attachments): the directory of the setting
 * {@code storageServer.path} (default {@code ~/.toro/storage}). The files are served to the browsers
 * under the setting {@code imageServerUrl}.
 */
@Component
public class StorageServerConfig {

    private final String _rootPath;

    /**
     * Also gives the image URLs the server builds ({@link ImageUrlUtil}, as the GWT client does with the same
     * setting at its start) the address of the image server.
     */
    @Autowired
    public StorageServerConfig(@Value("${storageServer.path:${user.home}/.toro/storage}") @Nonnull final String rootPath,
            @Value("${imageServerUrl:}") @Nonnull final String imageServerUrl) {
        // One trailing slash is stripped, so getUrlWithPath joins with exactly one slash:
        // "/data/storage/" becomes "/data/storage". Only one slash is removed, so "/data//" keeps
        // "/data/".
        _rootPath = rootPath.endsWith("/") ? rootPath.substring(0, rootPath.length() - 1) : rootPath;
        // The setter is called through the class name, so it is static and the last constructed
        // instance sets the image server URL for the whole process.
        ImageUrlUtil.setImageServerUrl(imageServerUrl);
    }

    /**
     * @return the root directory of the stored files
     */
    @Nonnull
    public File getRootDirectory() {
        return new File(_rootPath);
    }

    /**
     * @param relPath a path relative to the storage root, e.g. {@code user/normal/42-ab12.png}
     * @return the location of the path (a file path, or a URL if the root is one)
     */
    @Nonnull
    public String getUrlWithPath(@Nonnull final String relPath) {
        // A relative path with or without a leading slash gives the same result: "user/a.png" and
        // "/user/a.png" both give root + "/user/a.png". An empty path gives root + "/".
        return _rootPath + (relPath.startsWith("/") ? relPath : "/" + relPath);
    }
}
