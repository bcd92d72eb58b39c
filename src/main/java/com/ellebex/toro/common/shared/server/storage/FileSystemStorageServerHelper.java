/*
 * Keeps storage files on the local file system below the root directory of the storage config.
 * Each operation reports its outcome as OK_RESULT or as an error message string instead of
 * throwing. Every save, trash and delete first passes its folder path and filename through
 * resolve, which keeps them below the root. Plain deletion only moves a file into the trash folder
 * under the same relative path, while permanent deletion removes it.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.business.StorageServerConfig;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.annotation.Nonnull;
import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stores the files in the directory of the {@link StorageServerConfig}. Deleted files are moved into its
 * {@value #TRASH_FOLDER} folder (same relative path), permanently deleted ones are removed.
 */
@Component
public class FileSystemStorageServerHelper extends AbstractStorageServerHelper {

    private static final Logger LOG = LoggerFactory.getLogger(FileSystemStorageServerHelper.class);

    /**
     * This subfolder of the root mirrors the relative paths of trashed files, e.g. img/a.png is
     * moved to trash/img/a.png.
     */
    static final String TRASH_FOLDER = "trash";

    /**
     * Supplies the root directory, which resolve and checkHealth read anew on every call.
     */
    private final StorageServerConfig _config;

    @Autowired
    public FileSystemStorageServerHelper(@Nonnull final Settings settings, @Nonnull final StorageServerConfig config) {
        super(settings);
        _config = config;
    }

    @Nonnull
    private Path resolve(@Nonnull final String folderPath, @Nonnull final String filename) throws IOException {
        // The root is made absolute and normalized so that the startsWith check below compares
        // paths of the same form.
        final Path root = _config.getRootDirectory().toPath().toAbsolutePath().normalize();
        // Example: root /data, folderPath "/img/" and filename "a.png" give /data/img/a.png. A
        // filename of "../../etc/x" normalizes to /etc/x and fails the check.
        final Path result = root.resolve(stripLeadingSlash(folderPath)).resolve(filename).normalize();
        // the names come from requests in part: nothing may leave the storage directory
        if (!result.startsWith(root) || result.equals(root)) {
            // Also reached when folder and filename are both empty, because the root itself must
            // never be written, trashed or deleted.
            throw new IOException("Invalid storage path: " + folderPath + filename);
        }
        return result;
    }

    @Nonnull
    private static String stripLeadingSlash(@Nonnull final String path) {
        // Path.resolve with an absolute path would replace the root instead of going below it, so
        // one leading slash is removed.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    protected String saveImageFile(final BufferedImage img, final String formatType, final String fullBasePath, final String filename) {
        try {
            final Path target = resolve(fullBasePath, filename);
            Files.createDirectories(target.getParent());
            // Maps "jpeg" to "jpg" and lowercases every other format, e.g. "PNG" becomes "png", so
            // the jpg check on the next line sees a single form.
            final String format = "jpeg".equalsIgnoreCase(formatType) ? "jpg" : formatType.toLowerCase();
            // JPEG has no alpha channel, so images that have one are flattened first. Every other
            // format writes the image unchanged.
            final BufferedImage toWrite = "jpg".equals(format) && img.getColorModel().hasAlpha() ? withoutAlpha(img) : img;
            // ImageIO.write returns false when it finds no writer for the format, and that becomes
            // an error message rather than an exception.
            if (!ImageIO.write(toWrite, format, target.toFile())) {
                return "No image writer for the format " + formatType;
            }
            return OK_RESULT;
        } catch (final IOException e) {
            LOG.warn("Could not save image " + fullBasePath + filename, e);
            return "Error when saving image: " + e.getMessage();
        }
    }

    @Nonnull
    private static BufferedImage withoutAlpha(@Nonnull final BufferedImage img) {
        // TYPE_INT_RGB has no alpha, so the copy drops transparency.
        final BufferedImage result = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = result.createGraphics();
        try {
            g.setColor(java.awt.Color.WHITE);
            // The canvas is filled white first so transparent pixels end up white when the image
            // is drawn over it, instead of the black of a new image.
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.drawImage(img, 0, 0, null);
        } finally {
            // Releases the graphics context even if drawing fails.
            g.dispose();
        }
        return result;
    }

    @Nonnull
    @Override
    public String saveGenericFileOnStorageServer(@Nonnull final InputStream inputStream, @Nonnull final String folderPath,
            @Nonnull final String filename) {
        try {
            final Path target = resolve(folderPath, filename);
            Files.createDirectories(target.getParent());
            // Overwrites any existing file at the target. Files.copy reads the stream to its end
            // but does not close it, so the caller keeps ownership of it.
            Files.copy(inputStream, target, StandardCopyOption.REPLACE_EXISTING);
            return OK_RESULT;
        } catch (final IOException e) {
            LOG.warn("Could not save file " + folderPath + filename, e);
            return "Error when saving file: " + e.getMessage();
        }
    }

    @Override
    public String deleteGenericFileOnStorageServer(final String path, final String filename) {
        // Plain deletion is reversible here, since it only moves the file to the trash.
        return trashFileOnStorageServer(path, filename);
    }

    @Override
    public String deleteGenericFileOnStorageServerPermanently(final String path, final String filename) {
        try {
            // A missing file counts as success. A non-empty directory at that path throws, which
            // yields the error message.
            Files.deleteIfExists(resolve(path, filename));
            return OK_RESULT;
        } catch (final IOException e) {
            LOG.warn("Could not delete file " + path + filename, e);
            return "Error when deleting file: " + e.getMessage();
        }
    }

    @Override
    public String trashFileOnStorageServer(@Nonnull final String folderPath, @Nonnull final String filename) {
        try {
            final Path source = resolve(folderPath, filename);
            // Having nothing to trash counts as success, so a repeated call also returns
            // OK_RESULT.
            if (!Files.exists(source)) {
                return OK_RESULT;
            }
            // Builds the trash path from the stripped folder path, e.g. "/img/" and "a.png" give
            // trash/img/a.png. Resolve checks this path like any other.
            final Path target = resolve(TRASH_FOLDER + "/" + stripLeadingSlash(folderPath), filename);
            Files.createDirectories(target.getParent());
            // A file trashed earlier under the same path is overwritten.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
            return OK_RESULT;
        } catch (final IOException e) {
            LOG.warn("Could not move file " + folderPath + filename + " to the trash", e);
            return "Error when deleting file: " + e.getMessage();
        }
    }

    @Override
    public void checkHealth() throws ServiceException {
        final File root = _config.getRootDirectory();
        // Creates the root when it is missing. The exception is thrown only if it is still not a
        // directory and mkdirs fails.
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new ServiceException("The storage directory " + root + " does not exist and cannot be created");
        }
        // This check runs after creation, so a freshly made directory is tested too.
        if (!root.canWrite()) {
            throw new ServiceException("The storage directory " + root + " is not writable");
        }
    }
}
