package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * An {@link AuthorizationCheckContextWithUserId} that also gives the roles a search query is
 * restricted to.
 */
public interface SearchAuthorizationCheckContext extends AuthorizationCheckContextWithUserId {

    /**
     * @return the names of the user's roles as they appear in the visibility fields of the index
     */
    @Nonnull
    ImmutableSet<String> getStaticUserRolesForSearchQuery();
}
