package de.braretix.onx.common.shared.model.attributes;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * The id of a dynamic attribute of an entity type, as configured (e.g. "COST_CENTER").
 */
public class DynamicAttributeId extends StringId {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected DynamicAttributeId() {
        super();
    }

    /**
     * This string is also the last part of the attribute's search field name in
     * EntityDynamicAttributesUtil.
     */
    public DynamicAttributeId(@Nonnull final String id) {
        super(id);
    }
}
