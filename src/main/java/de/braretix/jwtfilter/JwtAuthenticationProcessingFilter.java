package de.braretix.jwtfilter;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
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
 * Authenticates requests that carry a JWT of the platform, in the "just-token" header (optionally with the prefix
 * "Bearer ") or in the "just-id" cookie: the first valid token becomes a {@link JwtAuthenticationToken} in the
 * security context. The Authorization header is left to the OAuth2 bearer tokens of the authorization server.
 * Requests that are authenticated already, that carry no token or only invalid ones pass unchanged.
 */
@ParametersAreNonnullByDefault
public class JwtAuthenticationProcessingFilter extends GenericFilterBean {

    /**
     * The cookie that holds the login JWT.
     */
    public static final String JWT_COOKIE_NAME = "just-id";

    /**
     * The header that holds the login JWT.
     */
    public static final String JWT_HEADER_NAME = "just-token";

    private static final Logger LOG = LoggerFactory.getLogger(JwtAuthenticationProcessingFilter.class);
    private static final String BEARER_PREFIX = "Bearer ";

    private final JwtVerifier _verifier;

    public JwtAuthenticationProcessingFilter(final JwtVerifier verifier) {
        _verifier = verifier;
    }

    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
        // Any authentication set earlier in the chain is kept, and requests that are not HTTP are
        // not inspected.
        if (SecurityContextHolder.getContext().getAuthentication() == null && req instanceof HttpServletRequest) {
            // Tries the tokens in order and stops at the first valid one.
            for (final String token : getTokens((HttpServletRequest) req)) {
                if (authenticate(token)) {
                    break;
                }
            }
        }
        // Always continues the chain; a request without a valid token is passed on
        // unauthenticated.
        chain.doFilter(req, res);
    }

    /**
     * @return whether the token was valid and the security context holds its authentication now
     */
    private boolean authenticate(final String token) {
        try {
            final JwtClaims claims = _verifier.verify(new JwtVerificationConstraintBuilder().withRequireSubject(), token);
            // Copies the claims so the registered ones can be removed without changing the
            // verified claims.
            final Map<String, Object> customClaims = new HashMap<>(claims.getClaimsMap());
            for (final String registered : new String[] {ReservedClaimNames.SUBJECT, ReservedClaimNames.EXPIRATION_TIME,
                    ReservedClaimNames.ISSUED_AT, ReservedClaimNames.NOT_BEFORE, ReservedClaimNames.ISSUER,
                    ReservedClaimNames.AUDIENCE, ReservedClaimNames.JWT_ID}) {
                customClaims.remove(registered);
            }
            // Converts the NumericDate to a Date using its milliseconds; if there is no expiration
            // claim, the value is null.
            final Date expirationTime = claims.getExpirationTime() != null ? new Date(claims.getExpirationTime().getValueInMillis()) : null;
            SecurityContextHolder.getContext().setAuthentication(new JwtAuthenticationToken(claims.getSubject(), expirationTime, customClaims));
            return true;
        } catch (final InvalidJwtException | MalformedClaimException e) {
            // An invalid token is only logged at debug level, and the next token is tried.
            LOG.debug("Ignoring an invalid JWT", e);
        } catch (final JwtKeyLoadingException e) {
            // A key that cannot be loaded makes every token fail, so this is logged as an error
            // and not at debug level.
            LOG.error("Could not verify a JWT", e);
        }
        return false;
    }

    /**
     * @return the tokens to try, in this order: the one of the "just-token" header, the one of the cookie
     */
    @Nonnull
    protected List<String> getTokens(@Nonnull final HttpServletRequest request) {
        // Holds at most two tokens: the header token and one cookie.
        final List<String> result = new ArrayList<>(2);
        final String header = headerToken(request.getHeader(JWT_HEADER_NAME));
        if (header != null) {
            result.add(header);
        }
        final Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (final Cookie cookie : cookies) {
                if (JWT_COOKIE_NAME.equals(cookie.getName()) && cookie.getValue() != null && !cookie.getValue().isEmpty()
                        && !cookie.getValue().equals(header)) {
                    result.add(cookie.getValue());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The token of the header value; null for none, blank or "null" (the API gateway forwards a missing header so).
     */
    @CheckForNull
    private static String headerToken(@Nullable final String value) {
        if (value == null) {
            return null;
        }
        // For example, " Bearer abc " gives "abc", and "Bearer null" gives null. The prefix is
        // matched case-sensitively.
        String token = value.trim();
        if (token.startsWith(BEARER_PREFIX)) {
            token = token.substring(BEARER_PREFIX.length()).trim();
        }
        return token.isEmpty() || "null".equals(token) ? null : token;
    }
}
