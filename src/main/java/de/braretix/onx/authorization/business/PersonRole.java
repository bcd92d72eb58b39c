package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

import java.io.Serializable;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A role that the configuration file defines (e.g. SUPERADMIN) and that persons are given.
 * Two roles with the same name are equal.
 */
public final class PersonRole implements Role, PermissionRole, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A name is one or more letters, digits, underscores, hyphens or dots. An empty name or one
     * with spaces is rejected.
     */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_\\-.]+");

    private final String _name;

    /**
     * This is private, so every instance has passed the VALID_NAME check in getPersonRoleByName.
     */
    private PersonRole(@Nonnull final String name) {
        _name = name;
    }

    /**
     * @return the role with this name
     * @throws IllegalArgumentException if the name is no valid role name
     */
    @Nonnull
    public static PersonRole valueOf(@Nullable final String name) {
        final PersonRole result = getPersonRoleByName(name);
        if (result == null) {
            throw new IllegalArgumentException("Invalid person role name: " + name);
        }
        return result;
    }

    /**
     * @return the role with this name, or null if the name is no valid role name
     */
    @CheckForNull
    public static PersonRole getPersonRoleByName(@Nullable final String name) {
        if (name == null || !VALID_NAME.matcher(name).matches()) {
            return null;
        }
        // Each call makes a new object. Compare roles with equals, not ==.
        return new PersonRole(name);
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public NameAndParam getNameAndParam() {
        return new NameAndParam(_name, null);
    }

    /**
     * Person roles take no parameter.
     */
    @Override
    public PersonRole create(@Nullable final String param) {
        // The parameter is ignored and the same role comes back.
        return this;
    }

    /**
     * @return the role as a static role of the permission service
     */
    @Nonnull
    @Override
    public de.braretix.permission.client.model.Role asPermissionRole() {
        return de.braretix.permission.client.model.Role.create(_name);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality is by exact name and is case-sensitive, so "admin" and "ADMIN" are different
        // roles.
        return this == obj || obj instanceof PersonRole && _name.equals(((PersonRole) obj)._name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public String toString() {
        return _name;
    }
}
