/*
 * Declares the client-side drive operations: asynchronous translation through a string callback,
 * building share, file and folder URLs and history tokens, icon lookup, granting share access, and
 * folder refresh. The URL, token and icon-markup methods promise non-null results, while the icon
 * URL for a MIME type may be null.
 */
package de.braretix.onx.drive.presentation.client;

import com.google.gwt.safehtml.shared.SafeHtml;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel.DocumentType;

import java.util.function.IntConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DriveClientFactory {

  /**
   * Receives one string result later instead of as a return value, which lets translate hand over
   * text once an asynchronous lookup completes.
   */
  @FunctionalInterface
  @ParametersAreNonnullByDefault
  interface StringCallback {

    /**
     * @param param given parameter
     */
    void call(String param);

  }

  /**
   * Returns nothing; the translated text for the key arrives through the callback.
   */
  void translate(String key, StringCallback i18nCallback);

  @Nonnull
  public String urlToShare(DriveShareId id);

  @Nonnull
  public String urlToFolder(DriveDocumentId id);

  @Nonnull
  public String urlToFile(DriveDocumentId id);

  @Nonnull
  public String urlToFile(DriveDocumentId id, String basename);

  @Nonnull
  public String urlToFolder(DriveDocumentId id, String basename);

  /**
   * parentId may be null, in which case the token depends only on the document id and its type.
   */
  @Nonnull
  public String getHistoryToken(
      DriveDocumentId id,
      DocumentType documentType,
      @Nullable ItemId parentId);

  @CheckForNull
  String getIconUrlForMimeType(@Nullable String mimeType);

  @Nonnull
  SafeHtml getFolderIcon();

  @Nonnull
  SafeHtml getShareIcon();

  /**
   * The outcome of the grant is reported as an int passed to the callback rather than returned.
   */
  void grantShareAccess(
      PersonId personId,
      DriveShareId shareId,
      String permission,
      IntConsumer callback);

  void refreshFolder(String folderId);

}
