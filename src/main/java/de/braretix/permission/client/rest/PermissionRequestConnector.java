package de.braretix.permission.client.rest;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;

import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

/**
 * The questions the platform asks the permission service.
 */
public interface PermissionRequestConnector {

    /**
     * @param subjectsAndRoles per subject (e.g. a profile role) the roles to check
     * @return the pairs of subject and role where the subject holds the role
     * @throws PermissionRequestFailedExeception if the service cannot be asked
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSetMultimap<Role, Role> filterRoles(@Nonnull Multimap<Role, Role> subjectsAndRoles);

    /**
     * @return per role whether one of the subjects holds it
     * @throws PermissionRequestFailedExeception if the service cannot be asked
     */
    @CheckReturnValue
    @Nonnull
    ImmutableMap<Role, AuthorizationResult> hasRoles(@Nonnull Set<Role> roles, @Nonnull Set<Role> subjects);

    /**
     * @return all roles the subject holds that count for search visibility
     * @throws PermissionRequestFailedExeception if the service cannot be asked
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSet<Role> searchRoles(@Nonnull Role subject);

    /**
     * @param itemIds the string forms of item ids
     * @return per item id the roles that may see the item
     * @throws PermissionRequestFailedExeception if the service cannot be asked
     */
    @CheckReturnValue
    @Nonnull
    ImmutableSetMultimap<String, Role> visibility(@Nonnull Set<String> itemIds);

    /**
     * @return true if the permission service answers
     */
    boolean heartbeat();
}
