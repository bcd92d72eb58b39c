/*
 * Groups a workstream's optional id and title, its messages, a hasMore flag and the set of
 * permitted Actions. All fields are final and set once in the constructor. The message list and
 * action set are kept and returned as the very references passed in, so later changes to them show
 * through.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.common.model.Action;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Workstream
{
    private final ItemId _id;
    private final List<WorkstreamMessage> _messages;
    private final boolean _hasMore;
    private final Set<Action> _may;
    private final String _title;

    /**
     * id and title may be null; messages and may fall under the class-level non-null default.
     */
    public Workstream(@Nullable ItemId id, List<WorkstreamMessage> messages, boolean hasMore, Set<Action> may, @Nullable String title)
    {
        _id = id;
        _messages = messages;
        _hasMore = hasMore;
        _may = may;
        _title = title;
    }

    @CheckForNull
    public ItemId getId()
    {
        return _id;
    }

    @Nonnull
    public List<WorkstreamMessage> getMessages()
    {
        return _messages;
    }

    public boolean isHasMore()
    {
        return _hasMore;
    }

    @Nonnull
    public Set<Action> getMay()
    {
        return _may;
    }

    @CheckForNull
    public String getTitle()
    {
        return _title;
    }

}
