package de.braretix.jwtfilter;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.ReservedClaimNames;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Authenticates requests that carry a JWT, as bearer token in the Authorization header or in the
 * "just-id" cookie: a valid token becomes a {@link JwtAuthenticationToken} in the security
 * context. Requests that are authenticated already, that carry no token or an invalid one pass
 * unchanged.
 */
@ParametersAreNonnullByDefault
public class JwtAuthenticationProcessingFilter extends GenericFilterBean {

    /**
     * The cookie that holds the login JWT.
     */
    public static final String JWT_COOKIE_NAME = "just-id";

    private static final Logger LOG = LoggerFactory.getLogger(JwtAuthenticationProcessingFilter.class);
    private static final String BEARER_PREFIX = "Bearer ";

    private final JwtVerifier _verifier;

    public JwtAuthenticationProcessingFilter(final JwtVerifier verifier) {
        _verifier = verifier;
    }

    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
        if (SecurityContextHolder.getContext().getAuthentication() == null && req instanceof HttpServletRequest) {
            final String token = getToken((HttpServletRequest) req);
            if (token != null) {
                authenticate(token);
            }
        }
        chain.doFilter(req, res);
    }

    private void authenticate(final String token) {
        try {
            final JwtClaims claims = _verifier.verify(new JwtVerificationConstraintBuilder().withRequireSubject(), token);
            final Map<String, Object> customClaims = new HashMap<>(claims.getClaimsMap());
            for (final String registered : new String[] {ReservedClaimNames.SUBJECT, ReservedClaimNames.EXPIRATION_TIME,
                    ReservedClaimNames.ISSUED_AT, ReservedClaimNames.NOT_BEFORE, ReservedClaimNames.ISSUER,
                    ReservedClaimNames.AUDIENCE, ReservedClaimNames.JWT_ID}) {
                customClaims.remove(registered);
            }
            final Date expirationTime = claims.getExpirationTime() != null ? new Date(claims.getExpirationTime().getValueInMillis()) : null;
            SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(claims.getSubject(), expirationTime, customClaims));
        } catch (final InvalidJwtException | MalformedClaimException e) {
            LOG.debug("Ignoring an invalid JWT", e);
        } catch (final JwtKeyLoadingException e) {
            LOG.error("Could not verify a JWT", e);
        }
    }

    /**
     * @return the token of the Authorization header or else of the cookie; null if there is none
     */
    @CheckForNull
    protected String getToken(@Nonnull final HttpServletRequest request) {
        final String header = request.getHeader("Authorization");
        if (header != null && header.startsWith(BEARER_PREFIX)) {
            return header.substring(BEARER_PREFIX.length()).trim();
        }
        final Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (final Cookie cookie : cookies) {
                if (JWT_COOKIE_NAME.equals(cookie.getName()) && !cookie.getValue().isEmpty()) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
