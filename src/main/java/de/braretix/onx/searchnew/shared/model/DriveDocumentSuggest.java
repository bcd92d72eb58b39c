/*
 * Suggest model for a drive document, keyed by a drive document id, carrying document type, mime
 * type, size, modification date, parent id and an expiration date, and dispatching to the
 * visitor's drive-document method. Every field is a plain mutable property except the expiration
 * date, which has only a setter and is read back solely through getArchivedDate.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Suggestion of a drive document (file, folder or share).
 */
public class DriveDocumentSuggest extends SuggestModel<DriveDocumentId, ItemType> implements HasExpirationDate {

  private static final long serialVersionUID = 1L;

  private DriveDocumentSearchResultBadgeModel.DocumentType _documentType;

  private String _mimeType;

  /**
   * Zero until setFileSize is called; no unit conversion happens here.
   */
  private long _fileSize;

  private Date _modifyDate;

  private ItemId _parentId;

  private Date _expirationDate;

  public DriveDocumentSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitDriveDocument(this);
  }

  @CheckForNull
  public DriveDocumentSearchResultBadgeModel.DocumentType getDocumentType() {
    return _documentType;
  }

  public void setDocumentType(@Nullable final DriveDocumentSearchResultBadgeModel.DocumentType documentType) {
    _documentType = documentType;
  }

  @CheckForNull
  public String getMimeType() {
    return _mimeType;
  }

  public void setMimeType(@Nullable final String mimeType) {
    _mimeType = mimeType;
  }

  public long getFileSize() {
    return _fileSize;
  }

  public void setFileSize(final long fileSize) {
    _fileSize = fileSize;
  }

  @CheckForNull
  public Date getModifyDate() {
    return _modifyDate;
  }

  public void setModifyDate(@Nullable final Date modifyDate) {
    _modifyDate = modifyDate;
  }

  /**
   * The folder or share the document lies in; null for a share.
   */
  @CheckForNull
  public ItemId getParentId() {
    return _parentId;
  }

  public void setParentId(@Nullable final ItemId parentId) {
    _parentId = parentId;
  }

  public void setExpirationDate(@Nullable final Date expirationDate) {
    _expirationDate = expirationDate;
  }

  @Override
  @CheckForNull
  public Date getArchivedDate() {
    // Reports the expiration date as the archived date only once it lies before the current time:
    // an expiration set to yesterday is returned, while one set to tomorrow, or null, gives null.
    // The answer can change between calls as time passes, with no setter involved.
    return _expirationDate != null && _expirationDate.before(new Date()) ? _expirationDate : null;
  }
}
