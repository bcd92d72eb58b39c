/*
 * Resolves URLs to files and moves files into place. Before each move it deletes or renames
 * whatever already sits at the destination, so the move does not collide with it.
 */
package de.braretix.onx.common.shared.server.util;

import de.braretix.common.clock.Clock;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.springframework.web.multipart.MultipartFile;

@ParametersAreNonnullByDefault
public final class FileUtils {

  private FileUtils() {
    // hide
  }

  public static final String BACKUP_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss-SSSS";

  @Nonnull
  public static File urlToFile(final URL baseDir) {
    try {
      return new File(baseDir.toURI());
    } catch (URISyntaxException e) {
      // Reached when the URL is not a valid URI, for example one holding an unescaped space; the
      // raw path is then used without percent-decoding.
      return new File(baseDir.getPath());
    }
  }

  public static void moveFileToDir(final File fileToMove, final File targetDir, final boolean deleteExistingFile, final Clock clock) throws IOException {
    final File destinationFile = new File(FilenameUtils.concat(targetDir.getAbsolutePath(), fileToMove.getName()));
    // in case the target file exists we delete or back it up
    deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
    // commons-io refuses to overwrite an existing file, which is why the destination was cleared
    // first; true creates targetDir if it is missing.
    org.apache.commons.io.FileUtils.moveFileToDirectory(fileToMove, targetDir, true);
  }

  public static void moveMultipartFile(final MultipartFile fileToMove, final File destinationFile, final boolean deleteExistingFile, final Clock clock) throws IOException {
    // in case the target file exists we delete or back it up
    deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
    fileToMove.transferTo(destinationFile);
  }

  public static void deleteOrBackupFile(final File file, final boolean delete, final Clock clock) throws IOException {
    if (file.exists()) {
      if (delete) {
        org.apache.commons.io.FileUtils.deleteQuietly(file);
      } else {
        final DateTime now = clock.now();
        // A new SimpleDateFormat is made per call because it is not thread-safe; it formats in the
        // JVM default time zone, not the clock's zone.
        final String date = new SimpleDateFormat(BACKUP_DATE_FORMAT).format(now.toDate());
        // Renames, for example, report.pdf to report.pdf- followed by the timestamp; commons-io
        // fails if that backup name already exists.
        org.apache.commons.io.FileUtils.moveFile(file, new File(file.getAbsolutePath() + "-" + date));
      }
    }
  }
}
