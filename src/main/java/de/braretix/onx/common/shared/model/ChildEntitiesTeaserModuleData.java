package de.braretix.onx.common.shared.model;

import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.Nonnull;

/**
 * The configuration of a component that shows teasers of child entities: how many and in which order.
 */
public class ChildEntitiesTeaserModuleData implements ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Taken as given with no range check, so a zero or negative count is stored unchanged.
     */
    private int _numberOfTeasers;

    private ChildEntityTeaserSortType _sortOrder;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ChildEntitiesTeaserModuleData() {
        // For serialization
    }

    /**
     * Both arguments are stored without any check.
     */
    public ChildEntitiesTeaserModuleData(final int numberOfTeasers, @Nonnull final ChildEntityTeaserSortType sortOrder) {
        _numberOfTeasers = numberOfTeasers;
        _sortOrder = sortOrder;
    }

    public int getNumberOfTeasers() {
        return _numberOfTeasers;
    }

    @Nonnull
    public ChildEntityTeaserSortType getSortOrder() {
        return _sortOrder;
    }
}
