package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configured workstream filter: which messages (by context, origin entity type and message type)
 * a workstream shows, and how many at most.
 */
public class WorkstreamFilterModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shows the messages of any type and origin of the item itself.
     */
    public static final WorkstreamFilterModel ALL = new WorkstreamFilterModel(new WorkstreamFilterId("ALL"),
            WorkstreamFilterContext.HERE, ImmutableSet.<String> of(), ImmutableSet.<WorkstreamFilterMessageType> of(), 30);

    private WorkstreamFilterId _id;

    private WorkstreamFilterContext _context;

    private ImmutableSet<String> _origins;

    private ImmutableSet<WorkstreamFilterMessageType> _messageTypes;

    /**
     * Not checked against any range here.
     */
    private int _maxCount;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    WorkstreamFilterModel() {
    }

    /**
     * @param origins
     *          the names of the entity types whose messages are shown, empty for all
     * @param messageTypes
     *          the types of the messages shown, empty for all
     */
    public WorkstreamFilterModel(@Nonnull final WorkstreamFilterId id, @Nonnull final WorkstreamFilterContext context,
            @Nonnull final ImmutableSet<String> origins,
            @Nonnull final ImmutableSet<? extends WorkstreamFilterMessageType> messageTypes, final int maxCount) {
        _id = id;
        _context = context;
        // origins is kept as given.
        _origins = origins;
        // Copied because the parameter allows a subtype; the copy has the element type of the
        // field.
        _messageTypes = ImmutableSet.copyOf(messageTypes);
        _maxCount = maxCount;
    }

    /**
     * @return the filter with the given id, or the default filter of the list if there is no such
     *         filter (or no id is given)
     */
    @Nonnull
    public static WorkstreamFilterModel getByIdOrDefault(@Nullable final WorkstreamFilterId id,
            @Nonnull final WorkstreamFilterListModel filters) {
        // A null id and an id missing from the map both fall through to the default filter.
        final WorkstreamFilterModel result = id != null ? filters.getFilters().get(id) : null;
        if (result != null) {
            return result;
        }
        // The default id may itself be missing from the map; then ALL is used, so the result is
        // never null.
        final WorkstreamFilterModel defaultFilter = filters.getFilters().get(filters.getDefaultfilter());
        return defaultFilter != null ? defaultFilter : ALL;
    }

    @Nonnull
    public WorkstreamFilterId getId() {
        return _id;
    }

    @Nonnull
    public WorkstreamFilterContext getContext() {
        return _context;
    }

    @Nonnull
    public ImmutableSet<String> getOrigins() {
        return _origins;
    }

    @Nonnull
    public ImmutableSet<WorkstreamFilterMessageType> getMessageTypes() {
        return _messageTypes;
    }

    public int getMaxCount() {
        return _maxCount;
    }

    /**
     * @return a copy of this filter with the given origins
     */
    @Nonnull
    public WorkstreamFilterModel cloneWithOrigins(@Nonnull final ImmutableSet<String> origins) {
        // The copy keeps the id, so the copy and this filter share one id.
        return new WorkstreamFilterModel(_id, _context, origins, _messageTypes, _maxCount);
    }

    /**
     * @return a copy of this filter with the given message types
     */
    @Nonnull
    public WorkstreamFilterModel cloneWithMessageTypes(
            @Nonnull final ImmutableSet<? extends WorkstreamFilterMessageType> messageTypes) {
        return new WorkstreamFilterModel(_id, _context, _origins, messageTypes, _maxCount);
    }
}
