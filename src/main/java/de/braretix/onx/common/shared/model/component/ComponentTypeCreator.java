package de.braretix.onx.common.shared.model.component;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the component types of one name from their parameter.
 *
 * @param <T> the type of the created component types
 */
public interface ComponentTypeCreator<T extends ComponentType> {

    /**
     * @return the name of the created component types
     */
    @Nonnull
    String getName();

    /**
     * @param parameter the parameter, null for types without parameter
     * @return the component type
     */
    @Nonnull
    T create(@Nullable String parameter);
}
