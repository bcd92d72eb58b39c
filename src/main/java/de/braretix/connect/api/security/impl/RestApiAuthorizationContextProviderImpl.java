package de.braretix.connect.api.security.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.connect.api.security.RestApiAuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.SecurityUtils;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Builds the authorization contexts of REST API requests from the Spring Security authentication
 * of the request; unlike the session provider it never logs the user out, the client just gets a
 * NotLoggedInException (401).
 */
@Service("restApiAuthorizationContextProvider")
@ParametersAreNonnullByDefault
public class RestApiAuthorizationContextProviderImpl implements RestApiAuthorizationContextProvider {

  private static final Logger LOG = LoggerFactory.getLogger(RestApiAuthorizationContextProviderImpl.class);

  private final AuthorizationContextProvider _authorizationContextProvider;
  private final LocaleResolver _localeResolver;

  @Autowired
  public RestApiAuthorizationContextProviderImpl(
      final AuthorizationContextProvider authorizationContextProvider,
      final LocaleResolver localeResolver) {
    _authorizationContextProvider = authorizationContextProvider;
    _localeResolver = localeResolver;
  }

  @Override
  public AuthorizationContext getAuthorizationContext(final HttpServletRequest request) throws NotLoggedInException {
    final PersonId personId = SecurityUtils.getNonnullUserId();
    // A missing tenant is passed on as null; the provider allows that only for tenant managers.
    final TenantId tenantId = SecurityUtils.getTenantId().orElse(null);
    // Only the language part is passed on. For example, a resolved locale of de_CH becomes "de".
    final String locale = _localeResolver.resolveLocale(request).getLanguage();
    try {
      return _authorizationContextProvider.getAuthorizationContext(personId, tenantId, locale);
    } catch (final PermissionDeniedException e) {
      // Only the ids are logged here. The exception goes on as the cause of the rethrown one.
      LOG.warn("User {} not allowed to use tenant {}", personId, tenantId);
      // A tenant denial is reported as not logged in, so the client sees 401 rather than a
      // permission error.
      throw new NotLoggedInException(e.getMessage(), e);
    }
  }

  @Override
  public AuthorizationCheckContext getAuthorizationCheckContext(final HttpServletRequest request) {
    // Anonymous callers never reach getAuthorizationContext, so no user id or tenant lookup
    // happens for them.
    if (!SecurityUtils.isAuthenticatedUser()) {
      return _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
    }
    try {
      // Any NotLoggedInException, including a tenant denial, ends in the anonymous context, so
      // this method never throws it. A denial is still logged as a warning on every call.
      return getAuthorizationContext(request);
    } catch (final NotLoggedInException e) {
      // fall back to the context of a not logged in user
      return _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
    }
  }
}
