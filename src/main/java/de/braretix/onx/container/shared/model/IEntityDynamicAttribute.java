package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The values of one dynamic (configured) attribute of an entity.
 */
public interface IEntityDynamicAttribute {

    /**
     * Maps an attribute to its id for Guava transforms; a null input gives null.
     */
    Function<IEntityDynamicAttribute, DynamicAttributeId> TO_ATTRIBUTE_ID = new Function<IEntityDynamicAttribute, DynamicAttributeId>() {
        @Override
        public DynamicAttributeId apply(@Nullable final IEntityDynamicAttribute input) {
            return input != null ? input.getAttributeId() : null;
        }
    };

    /**
     * Every attribute belongs to exactly one entity.
     */
    @Nonnull
    EntityId getEntityId();

    @Nonnull
    DynamicAttributeId getAttributeId();

    /**
     * @return the values; a single-valued attribute has at most one
     */
    @Nonnull
    ImmutableList<String> getValues();
}
