package de.braretix.permission.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A role of the permission service. Its string form is the form the service and the search index
 * use:
 * <ul>
 * <li>static roles: the name, e.g. {@code SUPERADMIN}</li>
 * <li>the role of one person: {@code profile:<id>}</li>
 * <li>the role of the members of a tenant: {@code tenant:<id>}</li>
 * <li>a role on an item: {@code <name>@<item id>}, e.g. {@code READ@PROFILE,12}</li>
 * <li>a visitor who is not logged in: {@code NOT_LOGGED_IN}</li>
 * </ul>
 * Roles are equal when their string forms are equal.
 */
public final class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Role SUPERADMIN = create("SUPERADMIN");

    private static final String PROFILE_PREFIX = "profile:";
    private static final String TENANT_PREFIX = "tenant:";
    private static final String ITEM_SEPARATOR = "@";
    private static final String NOT_LOGGED_IN = "NOT_LOGGED_IN";
    private static final String READ = "READ";
    private static final String MANAGE = "MANAGE";
    private static final String TENANT_ITEM_PREFIX = "TENANT,";

    private final String _value;

    private Role(@Nonnull final String value) {
        _value = Objects.requireNonNull(value);
    }

    /**
     * @return the static role of this name
     */
    @Nonnull
    public static Role create(@Nonnull final String name) {
        // Rejecting "@" and ":" keeps a static name from matching isItemRole, isProfileRole or
        // isTenantRole later.
        if (name.isEmpty() || name.contains(ITEM_SEPARATOR) || name.contains(":")) {
            throw new IllegalArgumentException("Invalid static role name: " + name);
        }
        return new Role(name);
    }

    /**
     * @return the role that only the person with this id holds
     */
    @Nonnull
    public static Role profileRole(final long personId) {
        // E.g. person 12 gives "profile:12".
        return new Role(PROFILE_PREFIX + personId);
    }

    /**
     * @return the role of the members of the tenant with this id
     */
    @Nonnull
    public static Role tenantRole(@Nonnull final UUID tenantId) {
        return new Role(TENANT_PREFIX + tenantId);
    }

    /**
     * @return the role of a visitor who is not logged in
     */
    @Nonnull
    public static Role notLoggedIn() {
        return new Role(NOT_LOGGED_IN);
    }

    /**
     * @param name the role name, e.g. READ
     * @param itemId the string form of the item id
     * @return the named role on the item
     */
    @Nonnull
    public static Role itemRole(@Nonnull final String name, @Nonnull final String itemId) {
        // Neither part is checked; getTarget splits at the first "@", so a name containing "@"
        // would move the target.
        return new Role(name + ITEM_SEPARATOR + itemId);
    }

    /**
     * @return the read role of the item
     */
    @Nonnull
    public static Role read(@Nonnull final String itemId) {
        return itemRole(READ, itemId);
    }

    /**
     * @return the manage role of the item
     */
    @Nonnull
    public static Role manage(@Nonnull final String itemId) {
        return itemRole(MANAGE, itemId);
    }

    /**
     * @return the read role of the tenant with this id
     */
    @Nonnull
    public static Role tenantRead(@Nonnull final UUID tenantId) {
        // E.g. tenant id u gives "READ@TENANT,u".
        return read(TENANT_ITEM_PREFIX + tenantId);
    }

    /**
     * Parses the string form.
     *
     * @return the role, null for null or an empty string
     */
    @CheckForNull
    @JsonCreator
    public static Role parse(@Nullable final String value) {
        // Unlike create, this accepts any non-empty text unchecked, so values from the service or
        // from JSON keep their exact form.
        return value == null || value.isEmpty() ? null : new Role(value);
    }

    @Nonnull
    @JsonValue
    public String asString() {
        return _value;
    }

    /**
     * @return true for a role given by name only, like SUPERADMIN or a configured person role
     */
    public boolean isStaticRole() {
        // Any parsed value matching none of the other forms counts as static.
        return !isProfileRole() && !isTenantRole() && !isItemRole() && !NOT_LOGGED_IN.equals(_value);
    }

    public boolean isProfileRole() {
        return _value.startsWith(PROFILE_PREFIX);
    }

    public boolean isTenantRole() {
        return _value.startsWith(TENANT_PREFIX);
    }

    public boolean isItemRole() {
        return _value.contains(ITEM_SEPARATOR);
    }

    /**
     * @return the id of a profile or tenant role, the item id of an item role, null otherwise
     */
    @CheckForNull
    public String getTarget() {
        // The prefix checks come first, so "profile:1@x" gives "1@x" rather than "x".
        if (isProfileRole()) {
            return _value.substring(PROFILE_PREFIX.length());
        }
        if (isTenantRole()) {
            return _value.substring(TENANT_PREFIX.length());
        }
        if (isItemRole()) {
            // E.g. "READ@PROFILE,12" gives "PROFILE,12".
            return _value.substring(_value.indexOf(ITEM_SEPARATOR) + 1);
        }
        return null;
    }

    @Override
    public boolean equals(final Object obj) {
        // Only the string form counts, matching hashCode, so parsed and built roles with the same
        // text are the same map key.
        return this == obj || obj instanceof Role && _value.equals(((Role) obj)._value);
    }

    @Override
    public int hashCode() {
        return _value.hashCode();
    }

    @Override
    public String toString() {
        return _value;
    }
}
