package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.Nonnull;

/**
 * A page of the messages of the workstream of an item, with the filters of the workstream.
 */
public class Workstream extends AbstractWorkstream {

    private static final long serialVersionUID = 1L;

    /**
     * Left null only by the infrastructure constructor.
     */
    private WorkstreamFilterListModel _filters;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    Workstream() {
    }

    /**
     * filters must not be null, since getFilters returns the field without a check.
     */
    public Workstream(@Nonnull final ImmutableList<WorkstreamMessage> messages, final boolean hasMore,
            @Nonnull final WorkstreamFilterListModel filters) {
        super(messages, hasMore);
        _filters = filters;
    }

    @Nonnull
    public WorkstreamFilterListModel getFilters() {
        return _filters;
    }
}
