/*
 * Java binding to a preview manager found on the page's window under justcontext. Each public
 * method first looks up the manager. When none is found, the link getters return an empty string
 * and openPreview does nothing. Otherwise the document id and the optional parent id are passed as
 * strings to the matching JavaScript function.
 */
package de.braretix.onx.common.presentation.client;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interacts with the PreviewManager, provides a nice java binding for it.
 */
@ParametersAreNonnullByDefault
public final class PreviewManager {

    /**
     * Private constructor, since the class offers only static methods.
     */
    private PreviewManager() {}

    /**
     * Calls window.justcontext.getPreviewManager only if that function exists. A null result tells
     * callers that no preview manager is available.
     */
    @CheckForNull
    private native static JavaScriptObject getJustContextPreviewManager() /*-{
		return $wnd.justcontext.getPreviewManager&&$wnd
				.justcontext.getPreviewManager();
    }-*/;

    /**
     * Calls the manager's function only if it exists. A null or empty parent id becomes undefined,
     * so the JavaScript side sees the argument as omitted.
     */
    @Nonnull
    private native final static String
            getPreviewLinkForCurrentLocation(
                    final JavaScriptObject previewManager,
                    final String documentId, final @Nullable String parentId) /*-{
		return previewManager.getPreviewLinkForCurrentLocation
				&& previewManager.getPreviewLinkForCurrentLocation(
						documentId, parentId || undefined);
    }-*/;
    
    @Nonnull
    private native final static String
            getPreviewLink(
                    final JavaScriptObject previewManager,
                    final String documentId, final @Nullable String parentId) /*-{
            return previewManager.getPreviewLink
                            && previewManager.getPreviewLink(
                                            documentId, parentId || undefined);
    }-*/;

    /**
     * Opens the preview through the manager's open function, and only if the manager defines one.
     * The parent id is handled as it is for the link functions.
     */
    private native final static void openPreview(
            final JavaScriptObject previewManager, final String documentId,
            final @Nullable String parentId) /*-{
		previewManager.open && previewManager.open(documentId,
				parentId || undefined);
    }-*/;

    /**
     * Returns "" when no manager is present, so callers can test the result for emptiness rather
     * than for null.
     */
    @Nonnull
    public static String getPreviewLinkForCurrentLocation(
            final DriveDocumentId documentId,
            final @Nullable ItemId parentId) {
        final JavaScriptObject justContextPreviewManager = getJustContextPreviewManager();
        if (justContextPreviewManager == null) {
            return "";
        } else {
            return getPreviewLinkForCurrentLocation(
                    justContextPreviewManager, documentId.getId(),
                    parentId == null ? null : parentId.asString());
        }
    }
    
    /**
     * Same lookup and fallback as getPreviewLinkForCurrentLocation, but it calls the manager's
     * getPreviewLink.
     */
    @Nonnull
    public static String getPreviewLink(
            final DriveDocumentId documentId,
            final @Nullable ItemId parentId) {
        final JavaScriptObject justContextPreviewManager = getJustContextPreviewManager();
        if (justContextPreviewManager == null) {
            return "";
        } else {
            return getPreviewLink(
                    justContextPreviewManager, documentId.getId(),
                    parentId == null ? null : parentId.asString());
        }
    }

    /**
     * Without a manager this returns silently, with no error and no fallback.
     */
    public static void openPreview(
            final DriveDocumentId documentId,
            final @Nullable ItemId parentId) {
        final JavaScriptObject justContextPreviewManager = getJustContextPreviewManager();
        if (justContextPreviewManager == null) {
            return;
        } else {
            openPreview(justContextPreviewManager, documentId.getId(),
                    parentId == null ? null : parentId.asString());
        }
    }
}
