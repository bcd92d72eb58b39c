/*
 * Implements DriveClientFactory by building URLs and history tokens in Java and delegating
 * translation, icon lookup, share access and folder refresh through JSNI to the justDrive object
 * on the host window. History tokens choose between a folder URL and a preview link by document
 * type. When the parent item is an entity, the folder URL is rooted at that entity's documents-tab
 * token, and a preview link is given the entity. Folder and share icons come from fixed SafeHtml
 * templates.
 */
package de.braretix.onx.drive.presentation.client;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel.DocumentType;

import java.util.function.IntConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveClientFactoryImpl implements DriveClientFactory {

  /**
   * Prefix used by the one-argument URL overloads, so urlToFile(id) yields "/drive/file/" followed
   * by id.getId().
   */
  private static final String DEFAULT_BASENAME = "/drive";

  /**
   * GWT.create generates the DriveTemplates implementation, so the icon markup is built from the
   * annotated templates.
   */
  private static final DriveTemplates TEMPLATES = GWT.create(DriveTemplates.class);

  private final ClientFactory _clientFactory;

  public DriveClientFactoryImpl(final ClientFactory clientFactory) {
    _clientFactory = clientFactory;
  }

  @Override
  public void translate(final String key, final StringCallback i18nCallback) {
    // The locale is read on every call, so each translation uses whatever locale is current at
    // that moment.
    translateNative(key, _clientFactory.getCurrentLocale(), i18nCallback);
  }

  @Override
  public String urlToShare(final DriveShareId id) {
    // Shares take no basename and are always addressed under "/drive/share/".
    return "/drive/share/" + id.asString();
  }

  @Override
  public String urlToFile(final DriveDocumentId id) {
    return urlToFile(id, DEFAULT_BASENAME);
  }

  @Override
  public String urlToFile(final DriveDocumentId id, final String basename) {
    // The basename can be any token prefix, for example an entity overview token supplied by
    // getHistoryToken.
    return basename + "/file/" + id.getId();
  }

  @Override
  public String urlToFolder(final DriveDocumentId id) {
    return urlToFolder(id, DEFAULT_BASENAME);
  }

  @Override
  public String urlToFolder(final DriveDocumentId id, final String basename) {
    return basename + "/folder/" + id.getId();
  }

  @Nonnull
  private String getDefaultHistoryToken(
      final DriveDocumentId id,
      final DocumentType documentType) {
    // Folders navigate to their folder URL; every other document type opens a preview with no
    // parent context.
    if (documentType == DocumentType.FOLDER) {
      return urlToFolder(id);
    }
    return PreviewManager.getPreviewLinkForCurrentLocation(id, null);
  }

  @Override
  public String getHistoryToken(
      final DriveDocumentId id,
      final DocumentType documentType,
      final ItemId parentId) {
    if (parentId == null) {
      return getDefaultHistoryToken(id, documentType);
    }
    // The visitor dispatches on the concrete parent type: only an EntityId gets its own token, and
    // every other ItemId falls back to the default token.
    return parentId.accept(new DefaultItemIdVisitor<String>() {

      @Override
      public String visitDefault(final ItemId itemId) {
        return getDefaultHistoryToken(id, documentType);
      }

      @Override
      public String visit(final EntityId entityId) {
        if (documentType == DocumentType.FOLDER) {
          // A folder under an entity becomes "<entity documents-tab token>/folder/<id>", keeping
          // navigation inside that entity.
          return urlToFolder(
              id,
              EntityOverviewHandler.token(entityId, StaticEntityTab.DOCUMENTS));
        } else {
          // Non-folder documents open a preview that carries the entity as its context.
          return PreviewManager.getPreviewLinkForCurrentLocation(id, entityId);
        }
      }
    });
  }

  @Override
  public String getIconUrlForMimeType(@Nullable final String mimeType) {
    // A null MIME type is turned into an empty string before it reaches JavaScript; the URL
    // returned may still be null.
    return nativeGetIconUrlForMimeType(Strings.nullToEmpty(mimeType));
  }

  /**
   * Calls justDrive.translate with the key, a JavaScript callback and the locale. The ''+value in
   * the callback turns the value into a JavaScript string before it enters Java as a String.
   */
  @Nonnull
  private static native String translateNative(
      String key,
      String locale,
      de.braretix.onx.drive.presentation.client.DriveClientFactory.StringCallback callback)
      /*-{
    return $wnd.justDrive.translate(key, function(value) {
      return callback.@de.braretix.onx.drive.presentation.client.DriveClientFactory.StringCallback::call(Ljava/lang/String;)(''+value);
    }, locale);
  }-*/;

  @CheckForNull
  private static native String nativeGetIconUrlForMimeType(String mimeType)
      /*-{
        return $wnd.justDrive.getIconUrlForMimeType(mimeType);
      }-*/;

  @Override
  public SafeHtml getFolderIcon() {
    return TEMPLATES.folderIcon();
  }

  @Override
  public SafeHtml getShareIcon() {
    return TEMPLATES.shareIcon();
  }

  @Override
  public void grantShareAccess(
      final PersonId personId,
      final DriveShareId shareId,
      final String permission,
      final IntConsumer callback) {
    // Unwraps both ids into a plain number and a string, the values the JavaScript API receives.
    grantShareAccess(
        personId.getId(),
        shareId.asString(),
        permission,
        callback);
  }

  /**
   * The Java callback runs in the then handler, so it is invoked only when the promise from
   * justDrive.grantShareAccess resolves, and it receives the resolved value as an int.
   */
  private native void grantShareAccess(
      final double personId,
      final String shareId,
      final String permission,
      final IntConsumer callback)
      /*-{
        $wnd.justDrive.grantShareAccess(personId, shareId, permission).then(
          function(value) {
            callback.@java.util.function.IntConsumer::accept(I)(value)
          }
        )
      }-*/;

  private native void nativeRefreshFolder(final String folderId)
      /*-{
        $wnd.justDrive.refreshFolder(folderId)
      }-*/;

  @Override
  public void refreshFolder(final String folderId) {
    nativeRefreshFolder(folderId);
  }

  /**
   * Neither template takes arguments, so each always renders the same icon element.
   */
  interface DriveTemplates extends SafeHtmlTemplates {

    @Nonnull
    @Template("<i class=\"app-drive-color fa fa-lg fa-folder\"></i>")
    SafeHtml folderIcon();

    @Nonnull
    @Template("<i class=\"app-drive-color fa fa-lg fa-hdd\"></i>")
    SafeHtml shareIcon();

  }

}
