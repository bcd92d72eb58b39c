/*
 * Search teaser for a drive document that extends the generic field-map teaser with a size value.
 * Unlike most sibling teasers, it takes the app id from the caller.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveDocumentSearchTeaser extends GenericSearchTeaser {
    private final long _size;

    public DriveDocumentSearchTeaser(final DriveDocumentId id, final String type,
        final String name, final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern, final @Nullable Date modifyDate,
        final ImmutableMap<String, ImmutableList<String>> fields,
        final long size, final AppId appId) {
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, fields, appId);
        // The size is stored as passed with no check, so zero or negative values are kept
        // unchanged.
        _size = size;
    }

    public long getSize() {
        return _size;
    }
}
