package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

/**
 * Keeps the cookie with the login JWT of the user.
 */
public interface JwtCookieManager {

    /**
     * Sets the cookie for the authenticated user, or removes it if no user can be resolved.
     */
    void addCookie(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull Authentication authentication);

    /**
     * Sets the cookie after the user switched to another tenant.
     */
    void autoLoginNewTenant(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
            @Nonnull Authentication authentication);

    /**
     * @return a login JWT for the user of the context, in its tenant
     */
    @CheckForNull
    String createJwt(@Nonnull AuthorizationContextWithUserId authContext);
}
