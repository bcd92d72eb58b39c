package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The role that only one person holds: the person itself. Its name is the string form of the
 * permission service's profile role, the form the search index stores.
 */
public final class ProfileRole extends AbstractTargetRole<PersonId> {

    public ProfileRole(@Nonnull final PersonId personId) {
        super(personId);
    }

    @Nonnull
    public PersonId getPersonId() {
        return getTargetId();
    }

    /**
     * Parses the name made by {@link #getName()}.
     *
     * @return the role, or null if the string is no profile role
     */
    @CheckForNull
    public static ProfileRole parse(@Nullable final String name) {
        // A null name or one the permission service cannot parse gives null.
        final de.braretix.permission.client.model.Role role = name != null
                ? de.braretix.permission.client.model.Role.parse(name) : null;
        // A role that is parsed as a profile role but whose target is not a long makes
        // Long.parseLong throw NumberFormatException instead of returning null.
        return role != null && role.isProfileRole() ? new ProfileRole(new PersonId(Long.parseLong(role.getTarget()))) : null;
    }

    @Override
    public ProfileRole create(@Nullable final String param) {
        // The parameter is ignored and the same role comes back.
        return this;
    }

    @Nonnull
    @Override
    public de.braretix.permission.client.model.Role asPermissionRole() {
        return de.braretix.permission.client.model.Role.profileRole(getPersonId().getId());
    }
}
