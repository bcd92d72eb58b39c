/*
 * Implements Spring Security OAuth2's TokenStore on top of the token read and write data services
 * and keeps no state of its own. Spring's token services call storeAccessToken, which writes one
 * row holding the access token and its expiry, the refresh token and its expiry, the client,
 * scopes, grant type and person. storeRefreshToken then only checks that this row exists. Reads
 * look a row up by access token or by refresh token and turn it back into Spring objects through
 * toAccessToken, toRefreshToken and toAuthentication. Each read of an authentication reloads the
 * client and, for a person's token, the person, so changes to either apply to tokens already
 * issued.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.DefaultExpiringOAuth2RefreshToken;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.DefaultOAuth2RefreshToken;
import org.springframework.security.oauth2.common.ExpiringOAuth2RefreshToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2RefreshToken;
import org.springframework.security.oauth2.common.util.OAuth2Utils;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientRegistrationException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Service;

/**
 * The token store of the OAuth2 authorization server over the stored OAuth tokens (table oauth_token, one row a token:
 * the access token with its refresh token), the store that ApiTokenService writes to and MobileLogoutService counts and
 * removes. The authentication of a token is rebuilt from its row: the client (its authorities and resource ids from the
 * client details), the granted scopes and grant type and, for a token of a person, the person as
 * {@link JustConnectUserAuthenticationToken}; a token of a client that no longer exists or of a person that may no longer
 * log in (inactive, blocked, deleted) has no authentication, so it is refused.
 */
@Service
@ParametersAreNonnullByDefault
public class DatabaseOAuthTokenStore implements TokenStore {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseOAuthTokenStore.class);

    /** Expiry stored for an access token issued without expiry (client without access token validity). */
    private static final int NON_EXPIRING_YEARS = 100;

    private final OAuthTokenReadDataService _tokenReadDataService;
    private final OAuthTokenWriteDataService _tokenWriteDataService;
    /**
     * Used only by toAuthentication, to load the client details of a stored token.
     */
    private final OAuthClientServices _clientServices;
    /**
     * Looks up the person of a stored token by id in toAuthentication.
     */
    private final PersonReadDataService _personReadDataService;
    /**
     * Used only to find a person by e-mail in findTokensByClientIdAndUserName.
     */
    private final PersonService _personService;

    public DatabaseOAuthTokenStore(final OAuthTokenReadDataService tokenReadDataService,
            final OAuthTokenWriteDataService tokenWriteDataService, final OAuthClientServices clientServices,
            final PersonReadDataService personReadDataService, final PersonService personService) {
        _tokenReadDataService = tokenReadDataService;
        _tokenWriteDataService = tokenWriteDataService;
        _clientServices = clientServices;
        _personReadDataService = personReadDataService;
        _personService = personService;
    }

    @Override
    @CheckForNull
    public OAuth2Authentication readAuthentication(final OAuth2AccessToken token) {
        // Only the token's value is used, and the row is looked up by it like any other access
        // token string.
        return readAuthentication(token.getValue());
    }

    @Override
    @CheckForNull
    public OAuth2Authentication readAuthentication(final String token) {
        final OAuthToken stored = _tokenReadDataService.getTokenByAccessToken(new OAuthAccessTokenId(token));
        // A row can exist and still yield null when toAuthentication refuses its client or person.
        return stored != null ? toAuthentication(stored) : null;
    }

    @Override
    public void storeAccessToken(final OAuth2AccessToken token, final OAuth2Authentication authentication) {
        final OAuthAccessTokenId accessToken = new OAuthAccessTokenId(token.getValue());
        // the token services store an existing token again: one row a token
        _tokenWriteDataService.removeToken(accessToken);
        // May be null for a grant that issues no refresh token, and then the row carries none.
        final OAuth2RefreshToken refreshToken = token.getRefreshToken();
        final OAuth2Request request = authentication.getOAuth2Request();
        // Missing values get defaults. An access token without expiry is stored as expiring 100
        // years from now. A refresh token keeps an expiry only if it is an
        // ExpiringOAuth2RefreshToken with a set expiration. The token's scopes win over the
        // request's. Without a grant type in the request, a client-only authentication counts as
        // client_credentials and any other as authorization_code.
        _tokenWriteDataService.createToken(accessToken,
                token.getExpiration() != null ? new DateTime(token.getExpiration()) : DateTime.now().plusYears(NON_EXPIRING_YEARS),
                refreshToken != null ? refreshToken.getValue() : null,
                refreshToken instanceof ExpiringOAuth2RefreshToken && ((ExpiringOAuth2RefreshToken) refreshToken).getExpiration() != null
                        ? new DateTime(((ExpiringOAuth2RefreshToken) refreshToken).getExpiration()) : null,
                new OAuthClientId(request.getClientId()),
                token.getScope() != null ? token.getScope() : request.getScope(),
                MoreObjects.firstNonNull(request.getGrantType(), authentication.isClientOnly() ? "client_credentials" : "authorization_code"),
                personIdOf(authentication));
    }

    @Override
    @CheckForNull
    public OAuth2AccessToken readAccessToken(final String tokenValue) {
        final OAuthToken stored = _tokenReadDataService.getTokenByAccessToken(new OAuthAccessTokenId(tokenValue));
        // Unlike readAuthentication, this does not check the client or person, so it returns the
        // token even where its authentication would be refused.
        return stored != null ? toAccessToken(stored) : null;
    }

    @Override
    public void removeAccessToken(final OAuth2AccessToken token) {
        // Removes the whole row, so the refresh token stored with it goes too.
        _tokenWriteDataService.removeToken(new OAuthAccessTokenId(token.getValue()));
    }

    /**
     * A refresh token is stored in the row of the access token it is issued with ({@link #storeAccessToken}, which the
     * token services call first); a refresh token without an access token cannot be stored.
     */
    @Override
    public void storeRefreshToken(final OAuth2RefreshToken refreshToken, final OAuth2Authentication authentication) {
        // Nothing is written here. The lookup only detects the case where storeAccessToken did not
        // run first, which is logged as a warning.
        if (_tokenReadDataService.getTokensByRefreshToken(refreshToken.getValue()).isEmpty()) {
            LOG.warn("A refresh token of client {} is stored without its access token and is lost.",
                    authentication.getOAuth2Request().getClientId());
        }
    }

    @Override
    @CheckForNull
    public OAuth2RefreshToken readRefreshToken(final String tokenValue) {
        // Reads the refresh token back from the first row that carries it.
        final OAuthToken stored = firstWithRefreshToken(tokenValue);
        return stored != null ? toRefreshToken(stored) : null;
    }

    @Override
    @CheckForNull
    public OAuth2Authentication readAuthenticationForRefreshToken(final OAuth2RefreshToken token) {
        // The authentication is rebuilt from the row at this point, so a person whose account was
        // locked after the token was issued cannot refresh it.
        final OAuthToken stored = firstWithRefreshToken(token.getValue());
        return stored != null ? toAuthentication(stored) : null;
    }

    @Override
    public void removeRefreshToken(final OAuth2RefreshToken token) {
        // Deletes every row that carries the refresh token, together with the access tokens in
        // them.
        _tokenWriteDataService.removeTokensByRefreshToken(token.getValue());
    }

    @Override
    public void removeAccessTokenUsingRefreshToken(final OAuth2RefreshToken refreshToken) {
        // Same deletion as removeRefreshToken: both tokens share a row, so the access tokens
        // cannot be removed without the refresh token.
        _tokenWriteDataService.removeTokensByRefreshToken(refreshToken.getValue());
    }

    /**
     * The stored token of the same client, person and scopes, if any.
     */
    @Override
    @CheckForNull
    public OAuth2AccessToken getAccessToken(final OAuth2Authentication authentication) {
        // Matches on client, person and the exact set of scopes, not on grant type. The person id
        // is null for a client-only authentication, and Objects.equals lets it match rows stored
        // without a person. Rows come newest first, so the newest match wins. For example, scopes
        // {read} do not match a row with {read, write}.
        final OAuth2Request request = authentication.getOAuth2Request();
        final PersonId personId = personIdOf(authentication);
        return _tokenReadDataService.getTokensForClient(new OAuthClientId(request.getClientId())).stream()
                .filter(token -> Objects.equals(token.getPersonId(), personId) && token.getScope().equals(request.getScope()))
                .findFirst()
                .map(DatabaseOAuthTokenStore::toAccessToken)
                .orElse(null);
    }

    /**
     * The tokens of the client issued to the person with the login name (e-mail).
     */
    @Override
    public Collection<OAuth2AccessToken> findTokensByClientIdAndUserName(final String clientId, final String userName) {
        // Without a person with that e-mail there are no tokens to report.
        final DBPerson person = _personService.getPersonByEmail(userName);
        if (person == null) {
            return Collections.emptyList();
        }
        // Narrows the client's rows down to those of this person.
        return _tokenReadDataService.getTokensForClient(new OAuthClientId(clientId)).stream()
                .filter(token -> person.getId().equals(token.getPersonId()))
                .map(DatabaseOAuthTokenStore::toAccessToken)
                .collect(Collectors.toList());
    }

    @Override
    public Collection<OAuth2AccessToken> findTokensByClientId(final String clientId) {
        // Returns all rows of the client, client-only tokens included, newest first as the read
        // service returns them.
        return _tokenReadDataService.getTokensForClient(new OAuthClientId(clientId)).stream()
                .map(DatabaseOAuthTokenStore::toAccessToken)
                .collect(Collectors.toList());
    }

    @CheckForNull
    private OAuthToken firstWithRefreshToken(final String refreshToken) {
        // Several rows share a refresh token only if it was reused, and then the first one the
        // read service returns is used.
        final ImmutableList<OAuthToken> tokens = _tokenReadDataService.getTokensByRefreshToken(refreshToken);
        return tokens.isEmpty() ? null : tokens.get(0);
    }

    @CheckForNull
    private static PersonId personIdOf(final OAuth2Authentication authentication) {
        // A client-only authentication has no person, so its row is stored and matched with a null
        // person id.
        return authentication.isClientOnly() ? null : SecurityUtils.getUserIdOrNull(authentication.getUserAuthentication());
    }

    @CheckForNull
    private OAuth2Authentication toAuthentication(final OAuthToken token) {
        final ClientDetails client;
        try {
            // An unknown client is reported either by exception or by null. Both lead to no
            // authentication, and the exception is logged only at debug level.
            client = _clientServices.loadClientByClientId(token.getClientId().getId());
        } catch (final ClientRegistrationException e) {
            LOG.debug("Token of the unknown client {}", token.getClientId(), e);
            return null;
        }
        if (client == null) {
            return null;
        }
        // The request is marked approved and takes the client's current id, authorities and
        // resource ids, with the scopes stored in the row. Redirect URI, response types and
        // extensions are left null.
        final OAuth2Request request = new OAuth2Request(
                ImmutableMap.of(OAuth2Utils.GRANT_TYPE, token.getGrantType(), OAuth2Utils.CLIENT_ID, client.getClientId()),
                client.getClientId(), client.getAuthorities(), true, token.getScope(), client.getResourceIds(), null, null, null);
        Authentication userAuthentication = null;
        // Only a token issued to a person gets a user authentication. Without a person the result
        // is a client-only OAuth2Authentication.
        if (token.getPersonId() != null) {
            final DBPerson person = _personReadDataService.getPersonById(token.getPersonId());
            if (person == null) {
                return null;
            }
            final JustConnectUser user = SecurityUtils.getJustConnectUser(person);
            // A disabled, locked or expired account yields null, so the token stops working at
            // once.
            if (!user.isEnabled() || !user.isAccountNonLocked() || !user.isAccountNonExpired()) {
                return null;
            }
            // Built from the user alone, so its claims are the profile and tenant id and it has no
            // expiration time.
            userAuthentication = new JustConnectUserAuthenticationToken(user);
        }
        return new OAuth2Authentication(request, userAuthentication);
    }

    @Nonnull
    private static OAuth2AccessToken toAccessToken(final OAuthToken token) {
        final DefaultOAuth2AccessToken result = new DefaultOAuth2AccessToken(token.getAccessToken().getId());
        // A token stored without expiry reads back with the far expiry set by storeAccessToken,
        // not with none.
        result.setExpiration(token.getAccessTokenExpiry().toDate());
        result.setScope(token.getScope());
        result.setRefreshToken(toRefreshToken(token));
        return result;
    }

    @CheckForNull
    private static OAuth2RefreshToken toRefreshToken(final OAuthToken token) {
        if (token.getRefreshToken() == null) {
            return null;
        }
        // A stored refresh expiry gives an expiring refresh token; without one the refresh token
        // does not expire.
        return token.getRefreshTokenExpiry() != null
                ? new DefaultExpiringOAuth2RefreshToken(token.getRefreshToken(), token.getRefreshTokenExpiry().toDate())
                : new DefaultOAuth2RefreshToken(token.getRefreshToken());
    }
}
