/*
 * Workstream that also carries an optional hide date, kept alongside everything the base class
 * holds.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.common.model.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PinnedWorkstream extends Workstream
{
    private final Date _hideDate;

    public PinnedWorkstream(@Nullable ItemId id, List<WorkstreamMessage> messages, boolean hasMore, Set<Action> may, @Nullable Date hideDate, @Nullable String title)
    {
        super(id, messages, hasMore, may, title);
        // The hide date passes through Dates.clone here and again in the getter. The parameter is
        // nullable, so that helper receives null when no hide date is given.
        _hideDate = Dates.clone(hideDate);
    }

    @CheckForNull
    public Date getHideDate()
    {
        return Dates.clone(_hideDate);
    }
}
