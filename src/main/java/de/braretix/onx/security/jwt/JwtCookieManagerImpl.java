/*
 * Manages the just-id cookie that carries a login JWT. After a successful authentication, or a
 * login to a new tenant, it builds a JWT for the user and tenant and sets it as an HTTP-only
 * cookie. On logout or a failed login the cookie is removed. autoLogin returns null, so no login
 * is ever restored from the cookie through this class. Tokens come from JwtService with the
 * configured session timeout; depending on the authentication type, the tenant is taken from the
 * authorization context, the current security context or the stored person.
 */
package de.braretix.onx.security.jwt;

import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Service;

@Service("jwtCookieManager")
@ParametersAreNonnullByDefault
public class JwtCookieManagerImpl implements
        AuthenticationSuccessHandler,
        RememberMeServices,
        LogoutHandler,
        JwtCookieManager {

	private static final String JUST_ID_COOKIE_NAME = "just-id";
	/**
	 * Comes from the sessionTimeout property and is passed to every createLoginJWT call as the
	 * token lifetime.
	 */
	private final int _sessionTimeout;
	private final PersonService _personService;

	private final JwtService _jwtService;
	private final AuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	public JwtCookieManagerImpl(
	        @Value("${sessionTimeout}") final int sessionTimeout,
	        final PersonService personService,
	        final JwtService jwtService,
	        final AuthorizationContextProvider authorizationContextProvider) {
		_sessionTimeout = sessionTimeout;
		_personService = personService;
		_jwtService = jwtService;
		_authorizationContextProvider = authorizationContextProvider;
	}

	@Override
	public void logout(final HttpServletRequest request, final HttpServletResponse response,
	        final Authentication auth) {
		removeCookie(request, response);
	}

	@Override
	public Authentication autoLogin(final HttpServletRequest request, final HttpServletResponse response) {
		return null;
	}

	@Override
	public void loginFail(final HttpServletRequest request, final HttpServletResponse response) {
		removeCookie(request, response);
	}

	@Override
	public void loginSuccess(final HttpServletRequest request, final HttpServletResponse response,
	        final Authentication authentication) {
		addCookie(request, response, authentication);
	}

	@Override
	public void onAuthenticationSuccess(
	        final HttpServletRequest request,
	        final HttpServletResponse response,
	        final Authentication authentication) {
		loginSuccess(request, response, authentication);
	}

	@Override
	public void addCookie(
	        final HttpServletRequest request,
	        final HttpServletResponse response,
	        final Authentication authentication) {
		final String jwtToken = createJwt(authentication);
		if (jwtToken != null) {
			// A maxAge of -1 makes this a browser-session cookie, and path "/" sends it with every
			// request to the host.
			CookieUtil.newCookie(JUST_ID_COOKIE_NAME, jwtToken)
			        .maxAge(-1)
			        .httpOnly(true)
			        .request(request)
			        .path("/")
			        .add(response);
		} else {
			// When no user id can be derived, no token is created and any existing cookie is
			// cleared, so a previous token does not remain.
			removeCookie(request, response);
		}
	}

	@Override
	public void autoLoginNewTenant(
	        final HttpServletRequest request,
	        final HttpServletResponse response,
	        final Authentication authentication) {
		// Switching tenant reissues the cookie exactly as a fresh login does.
		loginSuccess(request, response, authentication);
	}

	private void removeCookie(final HttpServletRequest request, final HttpServletResponse response) {
		CookieUtil.removeCookie(JUST_ID_COOKIE_NAME, request, response);
	}

	@Override
	public String createJwt(final AuthorizationContextWithUserId authContext) {
		// A context without a tenant passes null as the tenant to createLoginJWT.
		return _jwtService.createLoginJWT(authContext.getUserId(), authContext.getOptionalTenantId().orElse(null),
		        _sessionTimeout);
	}

	@CheckForNull
	private String createJwt(final Authentication successfulAuthentication)
	        throws JwtConfigurationException {
		final PersonId personId = SecurityUtils.getUserIdOrNull(successfulAuthentication);
		if (personId == null) {
			return null;
		}

		String jwtToken;
		// Password logins look up the person's authorization context, which supplies the tenant.
		if (successfulAuthentication instanceof UsernamePasswordAuthenticationToken) {
			final AuthorizationContextWithUserId authContext = _authorizationContextProvider
			        .getAuthorizationContextForUser(personId);
			jwtToken = createJwt(authContext);
		} else {
			// The tenant is read from the authentication currently in SecurityContextHolder, not
			// from successfulAuthentication, so this path depends on that authentication already
			// being stored in the context.
			final Optional<TenantId> tenantFromAuthentication = SecurityUtils.getTenantId();
			if (tenantFromAuthentication.isPresent()) {
				jwtToken = _jwtService.createLoginJWT(personId, tenantFromAuthentication.get(), _sessionTimeout);
			} else {
				// Falls back to the person's stored tenant, which may be null.
				final DBPerson person = _personService.getPersonByIdNotNull(personId);
				jwtToken = _jwtService.createLoginJWT(personId, person.getTenantId(), _sessionTimeout);
			}
		}
		return jwtToken;
	}
}
