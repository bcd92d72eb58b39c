/*
 * Carries the values of one dynamic attribute of one entity in a serializable, immutable form. The
 * values are copied once in the constructor and only read afterwards.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The values of a dynamic attribute of an entity, as the client gets them.
 */
public class EntityDynamicAttributeClientModel implements IEntityDynamicAttribute, Serializable {

    private static final long serialVersionUID = 1L;

    private EntityId _entityId;
    private DynamicAttributeId _attributeId;
    private ImmutableList<String> _values;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityDynamicAttributeClientModel() {
        // For serialization
    }

    public EntityDynamicAttributeClientModel(@Nonnull final EntityId entityId, @Nonnull final DynamicAttributeId attributeId,
            @Nonnull final List<String> values) {
        _entityId = entityId;
        _attributeId = attributeId;
        // Copied into an ImmutableList, so later changes to the caller's list do not show here.
        // ImmutableList.copyOf throws NullPointerException on a null list or a null element.
        _values = ImmutableList.copyOf(values);
    }

    @Override
    public EntityId getEntityId() {
        return _entityId;
    }

    @Override
    public DynamicAttributeId getAttributeId() {
        return _attributeId;
    }

    @Override
    public ImmutableList<String> getValues() {
        return _values;
    }

    @Override
    public String toString() {
        // For values a and b this gives the attribute id's string form, then "=", then "[a, b]";
        // the entity id is left out.
        return _attributeId + "=" + _values;
    }
}
