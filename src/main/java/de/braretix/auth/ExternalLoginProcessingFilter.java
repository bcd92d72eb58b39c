package de.braretix.auth;

import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * The login with the JWT of the external login service: a request to {@value #LOGIN_PATH} with the token in the
 * parameter {@value #TOKEN_PARAMETER} is authenticated as an {@link ExternalLoginAuthenticationToken} (by the
 * ExternalLoginAuthenticationProvider of the authentication manager). Success goes to {@value #SUCCESS_PATH}, a
 * failure is forwarded to {@value #ERROR_PATH} with the exception in the request attribute
 * SPRING_SECURITY_LAST_EXCEPTION (LoginController shows a locked or inactive account or a general error).
 */
@ParametersAreNonnullByDefault
public class ExternalLoginProcessingFilter extends AbstractAuthenticationProcessingFilter {

    public static final String LOGIN_PATH = "/external/login";

    public static final String SUCCESS_PATH = "/external/login/success";

    public static final String ERROR_PATH = "/external/login/error";

    public static final String TOKEN_PARAMETER = "token";

    public ExternalLoginProcessingFilter(final AuthenticationManager authenticationManager) {
        // The filter handles only requests matching LOGIN_PATH; every other request passes down
        // the chain untouched.
        super(new AntPathRequestMatcher(LOGIN_PATH));
        setAuthenticationManager(authenticationManager);
        setAuthenticationSuccessHandler(new SimpleUrlAuthenticationSuccessHandler(SUCCESS_PATH));
        final SimpleUrlAuthenticationFailureHandler failureHandler = new SimpleUrlAuthenticationFailureHandler(ERROR_PATH);
        // A forward keeps the failing request, so the exception is stored as a request attribute
        // that the error page can read. A redirect would store it in the session instead.
        failureHandler.setUseForward(true);
        setAuthenticationFailureHandler(failureHandler);
    }

    @Override
    public Authentication attemptAuthentication(final HttpServletRequest request, final HttpServletResponse response)
            throws AuthenticationException {
        // A missing, empty or whitespace-only token counts as no token. It fails with bad
        // credentials before the authentication manager is called.
        final String token = StringUtils.trimToNull(request.getParameter(TOKEN_PARAMETER));
        if (token == null) {
            throw new BadCredentialsException("No token of the external login");
        }
        final ExternalLoginAuthenticationToken authentication = new ExternalLoginAuthenticationToken(token);
        // The request details are attached so the provider and the authentication events can see
        // where the login came from.
        authentication.setDetails(authenticationDetailsSource.buildDetails(request));
        try {
            // The authentication this call returns is the one the success handler gets.
            return getAuthenticationManager().authenticate(authentication);
        } catch (final OAuth2Exception e) {
            // the provider reports an invalid token as the OAuth2 InvalidTokenException
            throw new BadCredentialsException(e.getMessage(), e);
        }
    }
}
