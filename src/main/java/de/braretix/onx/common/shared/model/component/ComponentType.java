package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Type;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The type of a component of an entity or profile page: a {@link StaticComponentType} or a component
 * with a parameter, like the list of the child entities of one type.
 */
public interface ComponentType extends Type, Serializable {

    /**
     * @return the name of the type (without parameter)
     */
    @Nonnull
    String getName();

    /**
     * @return the name of the type (a static type: its constant name)
     */
    @Nonnull
    @Override
    String name();

    /**
     * @return name and parameter, as written in the configuration file
     */
    @Nonnull
    NameAndParam getNameAndParam();

    /**
     * @return the string under which the type is stored in the database
     */
    @Nonnull
    String getSqlString();

    /**
     * The visitor design pattern.
     */
    <R> R accept(@Nonnull ComponentTypeVisitor<R> visitor);
}
