/*
 * Adapts the stored OAuth clients to Spring Security OAuth's client lookup and registration
 * interfaces. Each call reads or writes OAuthClient values through the client data service,
 * turning them into ClientDetails with OAuthClient.toClientDetails and back with
 * fromClientDetails. The two update methods load the stored client first, merge the new values
 * into a fresh OAuthClient and save the whole client again. Removing a client also deletes its
 * tokens through the token data service, before the client itself is removed.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.provider.ClientAlreadyExistsException;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.ClientRegistrationService;
import org.springframework.security.oauth2.provider.NoSuchClientException;
import org.springframework.stereotype.Service;

/**
 * The OAuth clients for Spring Security OAuth: looks clients up and registers them, over the
 * stored clients.
 */
@Service
@ParametersAreNonnullByDefault
public class OAuthClientServices implements ClientDetailsService, ClientRegistrationService {

    private final OAuthClientReadWriteDataServiceImpl _clientDataService;
    private final OAuthTokenWriteDataService _tokenDataService;

    public OAuthClientServices(final OAuthClientReadWriteDataServiceImpl clientDataService,
            final OAuthTokenWriteDataService tokenDataService) {
        _clientDataService = clientDataService;
        _tokenDataService = tokenDataService;
    }

    /**
     * Stores the client, replacing one with the same id.
     */
    public void addOrUpdateClient(@Nonnull final OAuthClient client) {
        // Unlike addClientDetails, no existence check is made, so this call both creates and
        // overwrites, and the secret passed in is stored as given.
        _clientDataService.saveClient(client);
    }

    @Override
    public ClientDetails loadClientByClientId(final String clientId) {
        // A missing client is reported as NoSuchClientException, never as a null result.
        final OAuthClient client = _clientDataService.getClient(new OAuthClientId(clientId));
        if (client == null) {
            throw new NoSuchClientException("No client with id " + clientId);
        }
        return client.toClientDetails();
    }

    @Override
    public void addClientDetails(final ClientDetails clientDetails) {
        // Adding refuses an id that is already stored with ClientAlreadyExistsException; the check
        // and the save are two separate calls to the data service.
        if (_clientDataService.getClient(new OAuthClientId(clientDetails.getClientId())) != null) {
            throw new ClientAlreadyExistsException("Client already exists: " + clientDetails.getClientId());
        }
        _clientDataService.saveClient(fromClientDetails(clientDetails));
    }

    @Override
    public void updateClientDetails(final ClientDetails clientDetails) {
        // Fails with NoSuchClientException for an unknown id before anything is converted or
        // saved.
        final OAuthClient existing = getExisting(clientDetails.getClientId());
        // Everything but the secret comes from the new details, and the tenant falls back to the
        // stored one when the details carry none. Example: stored tenant T1 and details without
        // tenantId save the client with T1 and the old secret; details with tenantId T2 save it
        // with T2.
        final OAuthClient updated = fromClientDetails(clientDetails);
        // the secret is changed only through updateClientSecret
        _clientDataService.saveClient(new OAuthClient(updated.getId(), existing.getSecret(), updated.getScope(),
                updated.getAuthorizedGrantTypes(), updated.getRegisteredRedirectUris(), updated.getAccessTokenValiditySeconds(),
                updated.getRefreshTokenValiditySeconds(), updated.getAuthorities(), updated.getAutoApproveScopes(),
                updated.getTenantId() != null ? updated.getTenantId() : existing.getTenantId()));
    }

    @Override
    public void updateClientSecret(final String clientId, final String secret) {
        // Only the secret changes; every other field is copied from the stored client.
        final OAuthClient existing = getExisting(clientId);
        _clientDataService.saveClient(new OAuthClient(existing.getId(), secret, existing.getScope(), existing.getAuthorizedGrantTypes(),
                existing.getRegisteredRedirectUris(), existing.getAccessTokenValiditySeconds(), existing.getRefreshTokenValiditySeconds(),
                existing.getAuthorities(), existing.getAutoApproveScopes(), existing.getTenantId()));
    }

    /**
     * Removes the client and its tokens (e.g. ApiTokenService.deleteApiTokensForScope deletes the SCIM
     * tokens of a tenant this way).
     */
    @Override
    public void removeClientDetails(final String clientId) {
        // Tokens are deleted first, whether or not the client exists, so for an unknown id the
        // tokens of that id are already gone when NoSuchClientException is thrown.
        _tokenDataService.removeTokenByClientId(new OAuthClientId(clientId));
        // removeClient returning false, meaning nothing was removed, becomes
        // NoSuchClientException.
        if (!_clientDataService.removeClient(new OAuthClientId(clientId))) {
            throw new NoSuchClientException("No client with id " + clientId);
        }
    }

    @Override
    public List<ClientDetails> listClientDetails() {
        // Converts every stored client; an empty store gives an empty list.
        return _clientDataService.getAllClients().stream().map(OAuthClient::toClientDetails).collect(Collectors.toList());
    }

    @Nonnull
    private OAuthClient getExisting(final String clientId) {
        // Shared by both update methods, so neither saves anything for an unknown id.
        final OAuthClient existing = _clientDataService.getClient(new OAuthClientId(clientId));
        if (existing == null) {
            throw new NoSuchClientException("No client with id " + clientId);
        }
        return existing;
    }

    @Nonnull
    private static OAuthClient fromClientDetails(final ClientDetails details) {
        // Maps Spring's ClientDetails to an OAuthClient with defaults for nulls: a missing secret
        // becomes the empty string, missing sets become empty sets, and a missing access validity
        // becomes 0, while a missing refresh validity stays null.
        final Map<String, Object> info = details.getAdditionalInformation();
        // The tenant is read under "tenantId", the key toClientDetails writes; its toString is
        // parsed, and when parsing yields nothing the client has no tenant.
        final Object tenant = info != null ? info.get("tenantId") : null;
        final Integer accessValidity = details.getAccessTokenValiditySeconds();
        // Auto-approve scopes are the scopes the details approve: with scopes {read, write} and
        // only read approved, the set is {read}; without scopes it is empty.
        return new OAuthClient(
                new OAuthClientId(details.getClientId()),
                details.getClientSecret() != null ? details.getClientSecret() : "",
                nonNull(details.getScope()),
                nonNull(details.getAuthorizedGrantTypes()),
                nonNull(details.getRegisteredRedirectUri()),
                accessValidity != null ? accessValidity : 0,
                details.getRefreshTokenValiditySeconds(),
                details.getAuthorities() != null
                        ? details.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(ImmutableSet.toImmutableSet())
                        : ImmutableSet.of(),
                details.getScope() != null
                        ? details.getScope().stream().filter(details::isAutoApprove).collect(ImmutableSet.toImmutableSet())
                        : ImmutableSet.of(),
                tenant != null ? TenantId.parse(tenant.toString()).orElse(null) : null);
    }

    @Nonnull
    private static ImmutableSet<String> nonNull(final java.util.Set<String> values) {
        // Copies into an immutable set so the client never holds the caller's set; null becomes
        // the empty set.
        return values != null ? ImmutableSet.copyOf(values) : ImmutableSet.of();
    }
}
