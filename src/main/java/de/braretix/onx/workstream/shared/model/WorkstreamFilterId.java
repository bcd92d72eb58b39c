package de.braretix.onx.workstream.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * The id of a configured workstream filter, e.g. "ALL".
 */
public class WorkstreamFilterId extends StringId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public WorkstreamFilterId() {
    }

    /**
     * The id "ALL" is the one used by WorkstreamFilterModel.ALL, the last fallback filter.
     */
    public WorkstreamFilterId(@Nonnull final String id) {
        super(id);
    }
}
