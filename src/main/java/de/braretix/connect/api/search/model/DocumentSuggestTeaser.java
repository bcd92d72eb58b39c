/*
 * Suggest teaser for a drive document, carrying size, modification time and file type on top of
 * the highlighted name. The constructor fixes the type, the app and the image values instead of
 * taking them from the caller.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DocumentSuggestTeaser extends SuggestTeaser {
    private static final long serialVersionUID = 1L;

    private final long _size;
    private final Date _modifyAt;
    private final String _fileType;

    public DocumentSuggestTeaser(
        final @Nonnull DriveDocumentId id,
        final @Nonnull String name,
        final @Nonnull String htmlHighlightedName,
        final long size,
        final @Nullable Date modifyAt,
        final @Nullable String fileType) {
        // The type comes from StaticComponentType.DOCUMENT and the app from CoreApp.DRIVE; both
        // image arguments are null, so document suggestions never carry an image.
        super(id, StaticComponentType.DOCUMENT.getName(), name,
            htmlHighlightedName, CoreApp.DRIVE.getAppId(), null, null);
        _size = size;
        // modifyAt may be null; it is passed through Dates.clone when stored and again in
        // getModifyAt, which is marked CheckForNull accordingly.
        _modifyAt = Dates.clone(modifyAt);
        _fileType = fileType;
    }

    /**
     * Returned exactly as given; the constructor applies no range or unit check.
     */
    public final long getSize() {
        return _size;
    }

    @CheckForNull
    public final Date getModifyAt() {
        return Dates.clone(_modifyAt);
    }

    @CheckForNull
    public final String getFileType() {
        return _fileType;
    }

}
