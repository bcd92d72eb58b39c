package de.braretix.onx.workstream.shared.model;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Whether the current user has read the workstream of an item, as of a date.
 */
public class WorkstreamReadClientModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean _read;

    private Date _checkedAt;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    WorkstreamReadClientModel() {
    }

    /**
     * @param checkedAt
     *          when it was checked whether the workstream is read
     */
    public WorkstreamReadClientModel(final boolean read, @Nonnull final Date checkedAt) {
        _read = read;
        // Copied because Date is mutable; a later change to the caller's Date does not alter this
        // model.
        _checkedAt = new Date(checkedAt.getTime());
    }

    public boolean isRead() {
        return _read;
    }

    @Nonnull
    public Date getCheckedAt() {
        // Returns a copy for the same reason, so callers cannot change the stored date.
        return new Date(_checkedAt.getTime());
    }
}
