/*
 * Search teaser for a workstream message, built from a WorkstreamSearchResultBadgeModel. The id,
 * name, modify date and icon come from the model, the type is fixed to WORKSTREAM_MESSAGE and the
 * app to CoreApp.SOCIAL, and no image values are set.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamMessageSearchTeaser extends GenericSearchTeaser {

    private final String _icon;

    public WorkstreamMessageSearchTeaser(
        final WorkstreamSearchResultBadgeModel workstreamSearchResultBadgeModel,
        final ImmutableMap<String, ImmutableList<String>> fields) {
        // The model's id must be an ItemId at run time; otherwise the cast throws
        // ClassCastException and construction fails.
        super((ItemId) workstreamSearchResultBadgeModel.getId(), ItemType.WORKSTREAM_MESSAGE.name(),
            workstreamSearchResultBadgeModel.getName(), null, null,
            workstreamSearchResultBadgeModel.getModifyDate(), fields, CoreApp.SOCIAL.getAppId());
        // The icon is kept as the string its name() returns; if getIcon() returns null, this line
        // throws NullPointerException.
        _icon = workstreamSearchResultBadgeModel.getIcon().name();
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }
}
