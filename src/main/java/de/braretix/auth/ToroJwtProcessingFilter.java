/*
 * Runs the inherited JWT filter, then converts the raw JWT authentication it leaves in the
 * security context into an application authentication. The parent gets a chain that does nothing,
 * so it only fills the context. The real chain is continued once, at the end. If the account is
 * locked or disabled, the user is logged out and the request still proceeds.
 */
package de.braretix.auth;

import de.braretix.jwtfilter.JwtAuthenticationProcessingFilter;
import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

@ParametersAreNonnullByDefault
public class ToroJwtProcessingFilter extends JwtAuthenticationProcessingFilter {

    private final JustAuthenticationProvider _jwtTokenAuthenticationProvider;

    private final FrontendLoginService _frontEndloginService;

    ToroJwtProcessingFilter(JwtVerifier verifier, JustAuthenticationProvider jwtTokenAuthenticationProvider, FrontendLoginService frontEndloginService)
    {
        super(verifier);
        _jwtTokenAuthenticationProvider = jwtTokenAuthenticationProvider;
        _frontEndloginService = frontEndloginService;
    }


    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

        // Passing the real chain to super would run the rest of the chain before the token could
        // be replaced.
        FilterChain noOpFilterChain = (request, response) -> {
            // do nothing
        };

        super.doFilter(req, res, noOpFilterChain);

        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication instanceof JwtAuthenticationToken) {
            try {
                // The provider may return null for tokens it cannot map, which clears the
                // authentication for this request.
                SecurityContextHolder.getContext().setAuthentication(
                        _jwtTokenAuthenticationProvider.authenticate(authentication));
            } catch (LockedException | DisabledException e) {
                // Only lock and disable failures are caught. Any other authentication exception
                // propagates and skips the remaining chain.
                _frontEndloginService.logout((HttpServletRequest) req, (HttpServletResponse) res);
            }
        }

        chain.doFilter(req, res);
    }
}
