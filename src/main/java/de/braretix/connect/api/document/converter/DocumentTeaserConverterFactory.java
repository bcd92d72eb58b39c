/*
 * Builds Document teasers for the API from two drive sources: a drive document item and a search
 * result badge. Both paths ask DocumentService for the file type from the MIME type and the file
 * name. Both pass the same icon URL as the image URL and as the image URL pattern.
 */
package de.braretix.connect.api.document.converter;

import de.braretix.connect.api.document.model.Document;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.shared.model.FileType;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DocumentTeaserConverterFactory {

  private final DocumentService _documentService;

  @Autowired
  public DocumentTeaserConverterFactory(@Nonnull DocumentService documentService) {
    _documentService = documentService;
  }

  @Nonnull
  public Document convertFromDriveDocument(@Nonnull DriveDocumentItem doc) {
    // Here the icon comes from DocumentService by name alone, whereas the search-result path takes
    // it from the resolved FileType.
    String iconUrl = _documentService.getIconUrl(doc.getName());
    String extension = _documentService.getFileTypeByMimeTypeOrFileName(doc.getMimeType(), doc.getName()).getExtension();
    // The change date is converted with toDate, so the item must carry one.
    return new Document(
        doc.getId(),
        doc.getName(),
        extension,
        doc.getFileSize(),
        doc.getChangeDate().toDate(),
        iconUrl,
        iconUrl);
  }

  @CheckForNull
  public Document convertDocumentFromSearchResultEntry(DriveDocumentSearchResultBadgeModel driveDocument) {
    // Only FILE entries become teasers; any other document type yields null, so callers must skip
    // nulls.
    if (driveDocument.getDocumentType() == DriveDocumentSearchResultBadgeModel.DocumentType.FILE) {
      FileType fileType = _documentService.getFileTypeByMimeTypeOrFileName(driveDocument.getMimeType(), driveDocument.getName());
      String iconUrl = fileType.getIconUrl();
      String extension = fileType.getExtension();
      return new Document(
          driveDocument.getId(),
          driveDocument.getName(),
          extension,
          driveDocument.getFileSize(),
          driveDocument.getModifyDate(),
          iconUrl,
          iconUrl);
    }
    return null;
  }

}
