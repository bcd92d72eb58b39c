package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A tab of the entity view: a {@link StaticEntityTab} or the tab of the child entities of one type
 * ({@link ChildEntityTab}). The name is the form stored in the configuration and the database.
 */
public interface EntityTab extends Serializable {

    /**
     * Gives the name of a tab; null maps to null.
     */
    Function<EntityTab, String> TO_NAME = new Function<EntityTab, String>() {
        // A Guava Function, usable with Iterables.transform, Lists.transform and the like.
        @Override
        public String apply(@Nullable final EntityTab input) {
            return input != null ? input.getName() : null;
        }
    };

    /**
     * Must not be null for a real tab; only TO_NAME gives null, and only for a null tab.
     */
    @Nonnull
    String getName();

    <T> T accept(@Nonnull EntityTabVisitor<T> visitor);
}
