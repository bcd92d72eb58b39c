package de.braretix.onx.common.shared.model;

import com.google.common.collect.ImmutableMultiset;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * One kind of content in the options of an entity: whether the user may create it and how many the
 * entity has.
 */
public class OptionsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private ComponentType _componentType;

    private boolean _mayCreate;

    private ImmutableMultiset<FilterTypeCountType> _counts;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected OptionsItem() {
        // For serialization
    }

    public OptionsItem(@Nonnull final ComponentType componentType, final boolean mayCreate,
            @Nonnull final ImmutableMultiset<FilterTypeCountType> counts) {
        _componentType = componentType;
        _mayCreate = mayCreate;
        // The multiset is immutable, so it is kept without copying; the multiplicity of each kind
        // is its count.
        _counts = counts;
    }

    @Nonnull
    public ComponentType getComponentType() {
        return _componentType;
    }

    public boolean isMayCreate() {
        return _mayCreate;
    }

    /**
     * @return the numbers of the contents, by kind of count
     */
    @Nonnull
    public ImmutableMultiset<FilterTypeCountType> getCounts() {
        return _counts;
    }

    /**
     * @return the number of the contents of the kind of count
     */
    public int getCount(@Nonnull final FilterTypeCountType type) {
        // A kind with no entries gives 0, never an exception.
        return _counts.count(type);
    }
}
