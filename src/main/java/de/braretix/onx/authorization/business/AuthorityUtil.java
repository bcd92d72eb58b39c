package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Looks up authorities (roles and rights) by name.
 */
public final class AuthorityUtil {

    private AuthorityUtil() {
    }

    /**
     * Creates the authority for a name and its parameter.
     *
     * @throws IllegalArgumentException if no authority has this name
     */
    @Nonnull
    public static Authority valueOf(@Nonnull final Map<String, ? extends AuthorityCreator> authorities,
            @Nonnull final NameAndParam nameAndParam) {
        // The parameter goes to the creator as it is, also when null.
        return getCreator(authorities, nameAndParam.getName()).create(nameAndParam.getParam());
    }

    /**
     * @return the authority (creator) of this name, e.g. a role
     * @throws IllegalArgumentException if no authority has this name
     */
    @Nonnull
    public static <T extends AuthorityCreator> T valueOf(@Nonnull final Map<String, ? extends T> authorities,
            @Nonnull final String name) {
        // Returns the creator itself, without creating an authority.
        return getCreator(authorities, name);
    }

    @Nonnull
    private static <T extends AuthorityCreator> T getCreator(final Map<String, ? extends T> authorities, final String name) {
        // The name must match a map key exactly.
        final T result = authorities.get(name);
        if (result == null) {
            // An unknown name fails loudly instead of returning null.
            throw new IllegalArgumentException("Unknown authority: " + name);
        }
        return result;
    }

    /**
     * @return the names of the authorities, in their order
     */
    @Nonnull
    public static ImmutableSet<String> names(@Nonnull final Iterable<? extends Authority> authorities) {
        // Keeps the first-seen order and drops repeated names.
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for (final Authority authority : authorities) {
            result.add(authority.getName());
        }
        return result.build();
    }
}
