package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Search result badge of a drive document: a file with mime type and size, a folder or a share.
 */
public class DriveDocumentSearchResultBadgeModel extends AbstractSearchResultBadgeModel<DriveDocumentId, ItemType> {

  private static final long serialVersionUID = 1L;

  /**
   * Kinds of drive documents.
   */
  public enum DocumentType {
    FILE,
    FOLDER,
    SHARE
  }

  private DocumentType _documentType;

  private String _mimeType;

  /**
   * Primitive, so a folder, a share or a badge whose size was never set reads 0, never null.
   */
  private long _fileSize;

  private ParentItemInfo _parentItemInfo;

  /**
   * Null until set. The no-argument constructor leaves every field unset.
   */
  @CheckForNull
  public DocumentType getDocumentType() {
    return _documentType;
  }

  public void setDocumentType(@Nullable final DocumentType documentType) {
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

  /**
   * The folder, share or entity the document lies in.
   */
  @CheckForNull
  public ParentItemInfo getParentItemInfo() {
    return _parentItemInfo;
  }

  public void setParentItemInfo(@Nullable final ParentItemInfo parentItemInfo) {
    _parentItemInfo = parentItemInfo;
  }

  public DriveDocumentSearchResultBadgeModel() {
    super();
  }

  /**
   * Dispatches to visitDriveDocument, so visitors can treat drive documents apart from other
   * badges.
   */
  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitDriveDocument(this);
  }
}
