/*
 * Search teaser for a news post. It adds nothing to SearchTeaser except a fixed app id of
 * CoreApp.NEWS.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsPostSearchTeaser extends SearchTeaser {

    private static final long serialVersionUID = 1L;
    
    public NewsPostSearchTeaser(
        final ItemId id,
        final String type,
        final String name,
        final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern,
        final @Nullable Date modifyDate) {
        // type, name and id pass through unchanged; only the two image values and modifyDate may
        // be null.
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate, CoreApp.NEWS.getAppId());
    }

}
