package de.braretix.onx.container.shared.model.right;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Factory of the {@link DynamicRight}s.
 */
public final class Rights {

    private Rights() {
        // utility class
    }

    /**
     * @return the right to make an entity of the given type a child of the entity
     */
    @Nonnull
    public static DynamicRight entityChangeParent(@Nonnull final EntityType childType) {
        // Goes through create with the type's name, so the result equals a right created from the
        // configuration for the same type.
        return DynamicRightCreator.ENTITY_CHANGE_PARENT.create(childType.getName());
    }
}
