/*
 * Issues, looks up and revokes long-lived OAuth access tokens for a tenant and a set of Scope
 * values. Each tenant and scope combination maps to one OAuth client whose id is derived
 * deterministically, so generation, lookup and deletion agree on the client without storing it
 * anywhere else. Generation first registers or updates that client, then clears its tokens and
 * stores one new client_credentials token, which it converts to ApiToken.
 */
package de.braretix.onx.security.token;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.impl.OAuthClientServices;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.time.Instant;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@ParametersAreNonnullByDefault
@Service
public class ApiTokenService {

  private static final int API_TOKEN_VALIDITY_IN_YEARS = 1;

  /**
   * 365 days of 86,400 seconds each gives 31,536,000 seconds, passed to the OAuth client as its
   * token validity.
   */
  private static final int ONE_YEAR_IN_SECONDS = 365 * 24 * 60 * 60;
  private static final int API_TOKEN_VALIDITY_IN_SECONDS = ONE_YEAR_IN_SECONDS;

  private final OAuthClientServices _oauthClientServices;
  private final OAuthTokenWriteDataService _oAuthTokenWriteDataService;
  private final OAuthTokenReadDataService _oAuthTokenReadDataService;

  public ApiTokenService(
    final OAuthClientServices oauthClientServices,
    final OAuthTokenWriteDataService oAuthTokenWriteDataService,
    final OAuthTokenReadDataService oAuthTokenReadDataService) {
    _oauthClientServices = oauthClientServices;
    _oAuthTokenWriteDataService = oAuthTokenWriteDataService;
    _oAuthTokenReadDataService = oAuthTokenReadDataService;
  }

  @Transactional
  public ApiToken generateApiTokenForScope(final TenantId tenantId, final Set<Scope> scope) {
    final OAuthClientId clientId = createClientDetailsForScope(tenantId, scope);

    // Clearing the client's old tokens before creating the new one leaves only the new token for
    // this client within the transaction, which getCurrentApiToken's findFirst relies on.
    _oAuthTokenWriteDataService.removeTokenByClientId(clientId);

    final Set<String> scopeSet = scope.stream().map(Scope::name).collect(Collectors.toSet());
    // The token id is a fresh random UUID and its expiry is one year from now; the remaining
    // arguments are passed as null.
    final OAuthToken oauthToken =
      _oAuthTokenWriteDataService.createToken(
        new OAuthAccessTokenId(UUID.randomUUID().toString()),
        DateTime.now().plusYears(API_TOKEN_VALIDITY_IN_YEARS),
        null,
        null,
        clientId,
        scopeSet,
        "client_credentials",
        null);
    assert oauthToken != null;

    return new ApiToken(
      oauthToken.getAccessToken().toString(),
      oauthToken.getAccessTokenExpiry().toDate().toInstant(),
      scope);
  }

  @CheckForNull
  public ApiToken getCurrentApiToken(final TenantId tenantId, final Set<Scope> scope) {
    final OAuthClientId clientId = getClientIdForScope(tenantId, scope);
    // Returns the first stored token for the derived client, or null when the client has none.
    return
      _oAuthTokenReadDataService.getTokensForClient(clientId)
        .stream()
        .findFirst()
        .map(ApiTokenService::toApiToken)
        .orElse(null);
  }

  @Nonnull
  private static ApiToken toApiToken(final OAuthToken oAuthToken) {
    // Scope.valueOf throws IllegalArgumentException for any stored scope name that is not a Scope
    // constant.
    Set<Scope> scope = oAuthToken.getScope().stream().map(Scope::valueOf).collect(Collectors.toSet());
    String id = oAuthToken.getAccessToken().getId();
    Instant instant = oAuthToken.getAccessTokenExpiry().toDate().toInstant();
    return new ApiToken(id, instant, scope);
  }

  @Nonnull
  private OAuthClientId createClientDetailsForScope(
    final TenantId tenantId,
    final Set<Scope> scope) {

    // The client gets the derived id, a fresh random UUID string, the scope names, only the
    // client_credentials grant and the one-year validity in seconds; repeated generations reuse
    // the same derived id.
    final OAuthClient scim =
      new OAuthClient(
        getClientIdForScope(tenantId, scope),
        UUID.randomUUID().toString(),
        scope.stream().map(Enum::name).collect(ImmutableSet.toImmutableSet()),
        ImmutableSet.of("client_credentials"),
        ImmutableSet.of(),
        API_TOKEN_VALIDITY_IN_SECONDS,
        null,
        ImmutableSet.of(),
        ImmutableSet.of(),
        tenantId);

    _oauthClientServices.addOrUpdateClient(scim);

    return scim.getId();
  }

  @Transactional
  public void deleteApiTokensForScope(final TenantId tenantId, final Set<Scope> scope) {
    // Removes the client registration identified by the derived id string.
    final OAuthClientId clientId = getClientIdForScope(tenantId, scope);
    _oauthClientServices.removeClientDetails(clientId.getId());
  }

  @Nonnull
  private static OAuthClientId getClientIdForScope(final TenantId tenantId, final Set<Scope> scope) {
    // Scope names are sorted before joining with underscores, so the id does not depend on set
    // iteration order; for {SCIM} the id is SCIM_ followed by the tenant's string form.
    final String identifier =
      scope.stream().map(Object::toString).sorted().collect(Collectors.joining("_"));

    return new OAuthClientId(identifier + "_" + tenantId);
  }

}
