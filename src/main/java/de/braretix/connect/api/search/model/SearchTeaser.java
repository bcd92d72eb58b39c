/*
 * Base teaser for search results. It passes id, type, name, image values and app id to BasicTeaser
 * and adds only an optional modification date, which runs through Dates.clone both when stored and
 * when read.
 */
package de.braretix.connect.api.search.model;

import de.braretix.connect.api.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchTeaser extends BasicTeaser<ItemId> {

    private static final long serialVersionUID = 1L;

    private final Date _modifyDate;
    
    public SearchTeaser(
        final ItemId id,
        final String type,
        final String name,
        final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern,
        final @Nullable Date modifyDate,
        final AppId appId) {
        super(id, type, name, imageUrl, imageUrlPattern, appId);
        // null is allowed here, which is why getModifyDate is marked CheckForNull.
        _modifyDate = Dates.clone(modifyDate);
    }

    /**
     * Static accessor for serialVersionUID; it always returns 1 and touches no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
    @CheckForNull
    public Date getModifyDate() {
        return Dates.clone(_modifyDate);
    }

}
