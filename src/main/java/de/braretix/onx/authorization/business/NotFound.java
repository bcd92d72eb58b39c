package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.permission.client.model.Role;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Thrown when the subjects of a permission request (given as their roles) do not exist.
 */
public class NotFound extends InvalidIdServiceException {

    private static final long serialVersionUID = 1L;

    private final ImmutableSet<Role> _roles;

    public NotFound(@Nonnull final Set<Role> roles) {
        super("Not found: " + roles);
        // The message is built from the set as passed. The copy keeps getRoles() from following
        // later changes to that set.
        _roles = ImmutableSet.copyOf(roles);
    }

    @Nonnull
    public ImmutableSet<Role> getRoles() {
        return _roles;
    }
}
