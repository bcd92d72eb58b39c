/*
 * Supports image storage: it maps image content types to format names, opens a remote image URL,
 * builds profile image file names and tests a string for ok.
 */
package de.braretix.onx.common.shared.server.util;

import com.ellebex.toro.common.shared.server.storage.URLImageFile;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageServerUtil {

  private static final Logger LOG = LoggerFactory.getLogger(StorageServerUtil.class);

  @CheckForNull
  public static String getFormatNameFromContentType(@Nullable final String contentType) {
    // This is an exact, case-sensitive match: a value with parameters such as image/png;
    // charset=x, an upper-case value, or null all yield null.
    if ("image/jpeg".equals(contentType)) {
      return "jpg";
    }
    if ("image/gif".equals(contentType)) {
      return "gif";
    }
    if ("image/png".equals(contentType)) {
      return "png";
    }
    return null;
  }

  @CheckForNull
  public static URLImageFile createURLImageFile(@Nonnull final String urlOfImage) {
    try {
      final URL url = new URL(urlOfImage);
      // The opened connection is handed on to URLImageFile rather than discarded after the
      // content-type lookup.
      final URLConnection conn = url.openConnection();
      final String formatType = getFormatNameFromContentType(conn.getContentType());
      // Unsupported image types return null without logging, unlike the two failure paths below.
      if (formatType == null) {
        return null;
      }
      return new URLImageFile(url, conn, formatType);
    } catch (final MalformedURLException e) {
      LOG.warn("Image url " + urlOfImage + " is not malformed");
    } catch (final IOException e) {
      LOG.warn("Cannot connect to image url " + urlOfImage);
    }

    return null;
  }

  @Nonnull
  public static String createRandomFilenameOfProfileImage(@Nonnull final PersonId personId, @Nonnull final String fileExtension) {
    // The extension is appended as given, so it needs its own dot: id 42 with .jpg gives
    // 42-<hex>.jpg.
    return personId.getId() + "-" + SecureRandomUtil.randomHex() + fileExtension;
  }

  /** true if the trimmed string is "ok", ignoring case */
  public static boolean isOk(@Nullable final String s) {
    return "ok".equalsIgnoreCase(StringUtils.trimToEmpty(s));
  }
}
