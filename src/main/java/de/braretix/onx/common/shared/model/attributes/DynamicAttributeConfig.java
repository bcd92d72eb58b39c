package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The configuration of a dynamic attribute of an entity type: its id, how many values it has, how the
 * values are entered and how the search treats it.
 */
public class DynamicAttributeConfig implements Identifiable<DynamicAttributeId>, Serializable {

    /**
     * Projects a config to the id of its attribute (the string).
     */
    public static final Function<DynamicAttributeConfig, String> GET_NAME = new Function<DynamicAttributeConfig, String>() {
        @Override
        public String apply(@Nullable final DynamicAttributeConfig input) {
            // Null maps to null; otherwise the result is the plain id string, e.g. "COST_CENTER".
            return input == null ? null : input.getId().getId();
        }
    };

    public static final Predicate<DynamicAttributeConfig> IS_SEARCHABLE = new Predicate<DynamicAttributeConfig>() {
        @Override
        public boolean apply(@Nullable final DynamicAttributeConfig input) {
            // A null config counts as not searchable, so filtering with this predicate drops
            // nulls.
            return input != null && input.getSearchConfiguration().isSearchable();
        }
    };

    public static final Predicate<DynamicAttributeConfig> ALWAYS_SHOW_IN_RESULT = new Predicate<DynamicAttributeConfig>() {
        @Override
        public boolean apply(@Nullable final DynamicAttributeConfig input) {
            // A null config counts as not shown.
            return input != null && input.getSearchConfiguration().isAlwaysShowInResult();
        }
    };

    public static final Predicate<DynamicAttributeConfig> IS_FACETTING_ENABLED = new Predicate<DynamicAttributeConfig>() {
        @Override
        public boolean apply(@Nullable final DynamicAttributeConfig input) {
            // A null config counts as having no facet.
            return input != null && input.getSearchConfiguration().isFacettingEnabled();
        }
    };

    private static final long serialVersionUID = 1L;

    private DynamicAttributeId _id;

    private Range _multiplicity;

    private Input _input;

    private SearchConfiguration _searchConfiguration;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected DynamicAttributeConfig() {
        // For serialization
    }

    /**
     * @param id the id of the attribute
     * @param multiplicity how many values the attribute has
     * @param input how the values are entered
     * @param searchConfiguration how the search treats the attribute
     */
    public DynamicAttributeConfig(@Nonnull final DynamicAttributeId id, @Nonnull final Range multiplicity, @Nonnull final Input input,
            @Nonnull final SearchConfiguration searchConfiguration) {
        // All four values are stored as given; the getters promise non-null only if the caller
        // passed non-null values.
        _id = id;
        _multiplicity = multiplicity;
        _input = input;
        _searchConfiguration = searchConfiguration;
    }

    @Override
    @Nonnull
    public DynamicAttributeId getId() {
        return _id;
    }

    @Nonnull
    public Range getMultiplicity() {
        return _multiplicity;
    }

    /**
     * @return true if the attribute needs at least one value
     */
    public boolean isMandatory() {
        // Only the minimum decides: [0, 1] is optional and [1, *] is mandatory. The maximum never
        // makes an attribute mandatory.
        return _multiplicity.getMin() > 0;
    }

    @Nonnull
    public Input getInput() {
        return _input;
    }

    @Nonnull
    public SearchConfiguration getSearchConfiguration() {
        return _searchConfiguration;
    }

    @Override
    public String toString() {
        // Shows only the id, not the multiplicity, input or search settings.
        return "DynamicAttributeConfig[" + _id + "]";
    }
}
