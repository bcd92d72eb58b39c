/*
 * Holds the id and the values of one dynamic attribute as edited, copying the given values into an
 * immutable list. The static function turns a stored attribute into this model and maps null to
 * null, so it can be used when transforming collections.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The values of one dynamic attribute of an entity, as edited.
 */
public class DynamicAttributeEditModel implements Identifiable<DynamicAttributeId>, Serializable {

    /**
     * Creates the edit model of a stored attribute.
     */
    public static final Function<IEntityDynamicAttribute, DynamicAttributeEditModel> FROM_ENTITY_DYNAMIC_ATTRIBUTE =
        new Function<IEntityDynamicAttribute, DynamicAttributeEditModel>() {
            @Override
            public DynamicAttributeEditModel apply(@Nullable final IEntityDynamicAttribute input) {
                // A null input gives null instead of throwing; any other input contributes its
                // attribute id and values.
                return input == null ? null : new DynamicAttributeEditModel(input.getAttributeId(), input.getValues());
            }
        };

    private static final long serialVersionUID = 1L;

    private DynamicAttributeId _id;

    private ImmutableList<String> _values;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected DynamicAttributeEditModel() {
        // For serialization
    }

    public DynamicAttributeEditModel(@Nonnull final DynamicAttributeId id, @Nonnull final Collection<String> values) {
        _id = id;
        // copyOf takes a snapshot, so later changes to the caller's collection do not reach this
        // model; a null element makes it throw a NullPointerException.
        _values = ImmutableList.copyOf(values);
    }

    @Override
    @Nonnull
    public DynamicAttributeId getId() {
        return _id;
    }

    @Nonnull
    public ImmutableList<String> getValues() {
        return _values;
    }

    @Override
    public String toString() {
        // Prints the id's own string, then "=", then the list, e.g. values a and b give "...=[a,
        // b]".
        return _id + "=" + _values;
    }
}
