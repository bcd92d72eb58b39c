package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the {@link DynamicAction}s of one kind; the parameter is an entity type name, a tab name or
 * a role name.
 */
public enum DynamicActionCreator {
    ENTITY_CREATE,
    ENTITY_SELECT_PARENT,
    ENTITY_MODIFY_PARENT,
    ENTITY_MODIFY_TAB,
    /** Creating an entity of the type from the start page. */
    STARTPAGE_CREATE_ENTITY,
    PROFILE_MODIFY_ROLES;

    /**
     * @param parameter the parameter of the action
     * @return the action of this kind for the parameter
     */
    @Nonnull
    public DynamicAction create(@Nonnull final String parameter) {
        return new DynamicAction(this, parameter);
    }

    /**
     * @return a function that creates the action of this kind for a parameter
     */
    @Nonnull
    public Function<String, DynamicAction> createFunction() {
        return new Function<String, DynamicAction>() {
            @Override
            public DynamicAction apply(@Nullable final String input) {
                // A null input gives null instead of an action, because create requires a non-null
                // parameter.
                return input == null ? null : create(input);
            }
        };
    }

    /**
     * @return the name of the actions of this kind, as used in the configuration file
     */
    @Nonnull
    public String getName() {
        // The configuration name is the constant name, so renaming a constant changes what the
        // configuration file must contain.
        return name();
    }
}
