package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.component.ComponentType;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Something a user may or may not do; the permission is decided by the configuration file, where an
 * action appears under its {@link #getName() name}.
 *
 * @param <C> the type of the component the action belongs to
 */
public interface Action<C extends ComponentType> extends Serializable {

    /**
     * Projects an action to its name.
     */
    Function<Action, String> TO_NAME = new Function<Action, String>() {
        @Override
        public String apply(@Nullable final Action input) {
            // Only the name is returned, so DynamicActions of one creator with different
            // parameters map to the same string.
            return input == null ? null : input.getName();
        }
    };

    /**
     * @return the component the action belongs to, or null if it belongs to none
     */
    @CheckForNull
    C getComponentType();

    /**
     * @return true if the action only reads
     */
    boolean isReadAction();

    /**
     * @return the name of the action, as used in the configuration file
     */
    @Nonnull
    String getName();
}
