package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The filters of a workstream, with the one used by default.
 */
public class WorkstreamFilterListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This id may name no filter in the map; getByIdOrDefault then falls back to
     * WorkstreamFilterModel.ALL.
     */
    private WorkstreamFilterId _defaultfilter;

    /**
     * ImmutableMap keeps insertion order, so the configured order of the filters is kept.
     */
    private ImmutableMap<WorkstreamFilterId, WorkstreamFilterModel> _filters;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    WorkstreamFilterListModel() {
    }

    public WorkstreamFilterListModel(@Nonnull final WorkstreamFilterId defaultfilter,
            @Nonnull final ImmutableMap<WorkstreamFilterId, WorkstreamFilterModel> filters) {
        _defaultfilter = defaultfilter;
        _filters = filters;
    }

    @Nonnull
    public WorkstreamFilterId getDefaultfilter() {
        return _defaultfilter;
    }

    /**
     * @return the filters by their ids, in the configured order
     */
    @Nonnull
    public ImmutableMap<WorkstreamFilterId, WorkstreamFilterModel> getFilters() {
        return _filters;
    }
}
