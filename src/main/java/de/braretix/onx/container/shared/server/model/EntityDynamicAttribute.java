/*
 * Holds the string values that one entity has for one dynamic attribute, in a form the persistence
 * layer fills through the no-argument constructor and the setters. The values list is always an
 * immutable list and never null: it starts empty, and each setter replaces it whole.
 * FROM_INTERFACE converts any other implementation of the attribute interface into this class by
 * copying its ids and values.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The stored values of a dynamic attribute of an entity.
 */
public class EntityDynamicAttribute implements IEntityDynamicAttribute {

    /**
     * Copies any dynamic attribute into the stored form; null maps to null.
     */
    public static final Function<IEntityDynamicAttribute, EntityDynamicAttribute> FROM_INTERFACE =
            new Function<IEntityDynamicAttribute, EntityDynamicAttribute>() {
                @Override
                public EntityDynamicAttribute apply(@Nullable final IEntityDynamicAttribute input) {
                    // The values go through the constructor, which copies them into an immutable
                    // list, so the result shares no mutable list with the input.
                    return input != null ? new EntityDynamicAttribute(input.getEntityId(), input.getAttributeId(), input.getValues()) : null;
                }
            };

    private EntityId _entityId;
    private DynamicAttributeId _attributeId;
    /**
     * Starts empty, so an instance built without values still returns a list rather than null.
     */
    private ImmutableList<String> _values = ImmutableList.of();

    public EntityDynamicAttribute() {
        // for the persistence layer
    }

    public EntityDynamicAttribute(@Nonnull final EntityId entityId, @Nonnull final DynamicAttributeId attributeId,
            @Nonnull final List<String> values) {
        _entityId = entityId;
        _attributeId = attributeId;
        // ImmutableList.copyOf throws a NullPointerException for a null list or a null element.
        _values = ImmutableList.copyOf(values);
    }

    @Override
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(final EntityId entityId) {
        _entityId = entityId;
    }

    @Override
    public DynamicAttributeId getAttributeId() {
        return _attributeId;
    }

    public void setAttributeId(final DynamicAttributeId attributeId) {
        _attributeId = attributeId;
    }

    @Override
    public ImmutableList<String> getValues() {
        return _values;
    }

    public void setValues(@Nullable final List<String> values) {
        // Null clears the values to an empty list instead of storing null.
        _values = values != null ? ImmutableList.copyOf(values) : ImmutableList.<String>of();
    }

    /**
     * Sets a single value; used by the persistence layer, which stores one row per value.
     */
    public void setValue(@Nullable final String value) {
        // Replaces rather than appends: two calls leave only the second value, and null leaves the
        // list empty.
        _values = value != null ? ImmutableList.of(value) : ImmutableList.<String>of();
    }
}
