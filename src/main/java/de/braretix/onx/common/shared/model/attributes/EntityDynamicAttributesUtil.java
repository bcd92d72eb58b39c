package de.braretix.onx.common.shared.model.attributes;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * The names of the search index fields of the dynamic attributes of entities:
 * {@code entity_dynamic_<ENTITY TYPE>_<attribute id>} (GWT translatable).
 */
public final class EntityDynamicAttributesUtil {

    /**
     * The prefix of the fields of dynamic attributes.
     */
    public static final String FIELD_PREFIX = "entity_dynamic_";

    private EntityDynamicAttributesUtil() {
        // utility class
    }

    /**
     * @return the name of the search field of the attribute of the entity type
     */
    @Nonnull
    public static String toSearchFieldName(@Nonnull final DynamicAttributeId id, @Nonnull final EntityType type) {
        // For a type whose name() is T and the attribute COST_CENTER, this gives
        // entity_dynamic_T_COST_CENTER.
        return FIELD_PREFIX + type.name() + "_" + id.getId();
    }

    /**
     * @return true if the field is the search field of a dynamic attribute
     */
    public static boolean isEntityDynamicAttribute(@Nonnull final String fieldName) {
        // Checks only the common prefix, so this is true for the fields of every entity type.
        return fieldName.startsWith(FIELD_PREFIX);
    }

    /**
     * @return the attribute whose search field (of the entity type) the field is
     * @throws IllegalArgumentException if it is no such field
     */
    @Nonnull
    public static DynamicAttributeId getAttributeIdFromFieldName(@Nonnull final String fieldName, @Nonnull final EntityType type) {
        // The type name and its underscore belong to the prefix, so only the text after them
        // becomes the id, and that id may itself contain underscores.
        final String prefix = FIELD_PREFIX + type.name() + "_";
        if (!fieldName.startsWith(prefix)) {
            throw new IllegalArgumentException(fieldName + " is no dynamic attribute field of " + type.name());
        }
        return new DynamicAttributeId(fieldName.substring(prefix.length()));
    }
}
