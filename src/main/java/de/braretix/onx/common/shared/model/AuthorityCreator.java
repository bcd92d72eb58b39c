package de.braretix.onx.common.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the {@link Authority}s of one name from their parameter.
 */
public interface AuthorityCreator {

    /**
     * @return the name of the created authorities
     */
    @Nonnull
    String getName();

    /**
     * @param param the parameter, null for authorities without parameter
     * @return the authority
     * @throws IllegalArgumentException if the parameter does not fit
     */
    @Nonnull
    Authority create(@Nullable String param);
}
