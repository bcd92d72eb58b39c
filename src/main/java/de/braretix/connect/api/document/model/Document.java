/*
 * Teaser for a drive document, tagged with the DOCUMENT teaser type and the drive app id, adding
 * size, upload date and file type to the base teaser fields.
 */
package de.braretix.connect.api.document.model;

import de.braretix.connect.api.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Document extends BasicTeaser<DriveDocumentId> {

  private static final long serialVersionUID = 1L;

  /**
   * Fixed teaser type handed to BasicTeaser for every Document.
   */
  private final static String TEASER_TYPE = "DOCUMENT";

  private final long _size;
  private final Date _uploadedAt;
  private final String _fileType;

  public Document(
      @Nonnull DriveDocumentId id,
      @Nonnull String title,
      @Nonnull String fileType,
      long size,
      @Nullable Date uploadedAt,
      @Nullable String imageUrl,
      @Nullable String imageUrlPattern) {
    super(id, TEASER_TYPE, title, imageUrl, imageUrlPattern, CoreApp.DRIVE.getAppId());
    _size = size;
    // The upload date passes through Dates.clone both when stored here and when returned by
    // getUploadedAt.
    _uploadedAt = Dates.clone(uploadedAt);
    _fileType = fileType;
  }

  public final long getSize() {
    return _size;
  }

  @CheckForNull
  public final Date getUploadedAt() {
    return Dates.clone(_uploadedAt);
  }

  @Nonnull
  public final String getFileType() {
    return _fileType;
  }

}
