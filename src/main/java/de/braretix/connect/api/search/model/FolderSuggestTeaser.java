/*
 * Suggest teaser for a drive folder. It fixes the type string to "FOLDER" and the app to the drive
 * core app, and records the id of the parent item.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class FolderSuggestTeaser extends SuggestTeaser {

    private static final long serialVersionUID = 1L;

    private final ItemId _parentId;

    public FolderSuggestTeaser(
        final DriveDocumentId id,
        final ItemId parentId,
        final String name,
        final String htmlHighlightedName) {
        // Both image arguments are null, so folder suggestions never carry an image; "FOLDER" is a
        // string literal, not an enum name.
        super(id, "FOLDER", name, htmlHighlightedName, CoreApp.DRIVE.getAppId(), null, null);
        _parentId = parentId;
    }

    @Nonnull
    public ItemId getParentId() {
        return _parentId;
    }

}
