package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The pinned messages of a workstream; they are shown until the hide date.
 */
public class PinnedWorkstream extends AbstractWorkstream {

    private static final long serialVersionUID = 1L;

    private Date _hideDate;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    PinnedWorkstream() {
    }

    /**
     * A null hideDate means the pinned messages are shown with no end date.
     */
    public PinnedWorkstream(@Nonnull final ImmutableList<WorkstreamMessage> messages, final boolean hasMore,
            @Nullable final Date hideDate) {
        super(messages, hasMore);
        _hideDate = hideDate;
    }

    /**
     * @return the date from which on the pinned messages are hidden, null if they are always shown
     */
    @CheckForNull
    public Date getHideDate() {
        // Returns the stored Date itself, not a copy, so a change made by the caller reaches this
        // object.
        return _hideDate;
    }
}
