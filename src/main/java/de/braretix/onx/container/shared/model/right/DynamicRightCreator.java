package de.braretix.onx.container.shared.model.right;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The kinds of rights with a parameter; the configuration names them with their parameter (e.g.
 * ENTITY_CHANGE_PARENT(GROUP)).
 */
public enum DynamicRightCreator implements AuthorityCreator {

    /**
     * The right to make an entity of the type given as parameter a child of the entity.
     */
    ENTITY_CHANGE_PARENT;

    /**
     * A null creator gives null.
     */
    public static final Function<DynamicRightCreator, String> TO_NAME = new Function<DynamicRightCreator, String>() {
        @Override
        public String apply(@Nullable final DynamicRightCreator input) {
            return input != null ? input.getName() : null;
        }
    };

    /**
     * The constant name is the name used in the configuration, so renaming a constant breaks
     * configurations that use the old name.
     */
    @Override
    @Nonnull
    public String getName() {
        return name();
    }

    /**
     * @param param the name of the entity type
     * @throws IllegalArgumentException if the parameter is missing
     */
    @Override
    @Nonnull
    public DynamicRight create(@Nullable final String param) {
        if (param == null) {
            throw new IllegalArgumentException(name() + " needs an entity type as parameter");
        }
        // The parameter must be a name EntityType.valueOf accepts, such as the EntityType.getName
        // value that Rights passes.
        return new DynamicRight(this, EntityType.valueOf(param));
    }
}
