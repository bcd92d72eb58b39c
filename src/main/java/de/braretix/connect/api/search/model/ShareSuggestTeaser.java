/*
 * Suggest teaser for a drive share, with the type fixed to "SHARE", the app fixed to CoreApp.DRIVE
 * and no image values.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ShareSuggestTeaser extends SuggestTeaser {

    private static final long serialVersionUID = 1L;

    public ShareSuggestTeaser(final DriveDocumentId id, final String name,
        final String htmlHighlightedName) {
        // The id is a DriveDocumentId, the same id type that folder and document suggestions use.
        super(id, "SHARE", name, htmlHighlightedName, CoreApp.DRIVE.getAppId(), null, null);
    }
}
