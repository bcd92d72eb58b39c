/*
 * Holds one OAuth client as an immutable value and converts it to Spring Security OAuth's
 * ClientDetails. The constructor copies every set into an ImmutableSet, so later changes to the
 * caller's sets do not reach the client, and the getters hand out those copies directly.
 * toClientDetails is the way out to Spring; the way back, including reading the tenant from
 * "tenantId", is fromClientDetails in OAuthClientServices.
 */
package de.braretix.onx.security.oauth.business.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.client.BaseClientDetails;

/**
 * An OAuth client: its secret, the scopes and grant types it may use, its redirect uris, how long
 * its tokens live, its authorities, the scopes approved without asking and the tenant it acts in.
 */
@ParametersAreNonnullByDefault
public final class OAuthClient {

    private final OAuthClientId _id;
    private final String _secret;
    private final ImmutableSet<String> _scope;
    private final ImmutableSet<String> _authorizedGrantTypes;
    private final ImmutableSet<String> _registeredRedirectUris;
    /**
     * The access validity is a plain int, while the refresh validity may be null, which
     * toClientDetails passes on unchanged.
     */
    private final int _accessTokenValiditySeconds;
    private final Integer _refreshTokenValiditySeconds;
    private final ImmutableSet<String> _authorities;
    private final ImmutableSet<String> _autoApproveScopes;
    private final TenantId _tenantId;

    /**
     * Each set argument is copied with ImmutableSet.copyOf, which drops duplicates and throws
     * NullPointerException for a null set or a null element; id, secret and tenant are stored as
     * passed.
     */
    @SuppressWarnings("squid:S00107") // a value object of many parts
    public OAuthClient(final OAuthClientId id, final String secret, final Set<String> scope, final Set<String> authorizedGrantTypes,
            final Set<String> registeredRedirectUris, final int accessTokenValiditySeconds,
            @Nullable final Integer refreshTokenValiditySeconds, final Set<String> authorities, final Set<String> autoApproveScopes,
            @Nullable final TenantId tenantId) {
        _id = id;
        _secret = secret;
        _scope = ImmutableSet.copyOf(scope);
        _authorizedGrantTypes = ImmutableSet.copyOf(authorizedGrantTypes);
        _registeredRedirectUris = ImmutableSet.copyOf(registeredRedirectUris);
        _accessTokenValiditySeconds = accessTokenValiditySeconds;
        _refreshTokenValiditySeconds = refreshTokenValiditySeconds;
        _authorities = ImmutableSet.copyOf(authorities);
        _autoApproveScopes = ImmutableSet.copyOf(autoApproveScopes);
        _tenantId = tenantId;
    }

    @Nonnull
    public OAuthClientId getId() {
        return _id;
    }

    @Nonnull
    public String getSecret() {
        return _secret;
    }

    @Nonnull
    public ImmutableSet<String> getScope() {
        return _scope;
    }

    @Nonnull
    public ImmutableSet<String> getAuthorizedGrantTypes() {
        return _authorizedGrantTypes;
    }

    @Nonnull
    public ImmutableSet<String> getRegisteredRedirectUris() {
        return _registeredRedirectUris;
    }

    public int getAccessTokenValiditySeconds() {
        return _accessTokenValiditySeconds;
    }

    @CheckForNull
    public Integer getRefreshTokenValiditySeconds() {
        return _refreshTokenValiditySeconds;
    }

    @Nonnull
    public ImmutableSet<String> getAuthorities() {
        return _authorities;
    }

    @Nonnull
    public ImmutableSet<String> getAutoApproveScopes() {
        return _autoApproveScopes;
    }

    @CheckForNull
    public TenantId getTenantId() {
        return _tenantId;
    }

    /**
     * @return the client as Spring Security OAuth knows it; the tenant is kept in the additional
     *         information under "tenantId"
     */
    @Nonnull
    public ClientDetails toClientDetails() {
        final BaseClientDetails result = new BaseClientDetails();
        result.setClientId(_id.getId());
        result.setClientSecret(_secret);
        result.setScope(_scope);
        result.setAuthorizedGrantTypes(_authorizedGrantTypes);
        result.setRegisteredRedirectUri(_registeredRedirectUris);
        result.setAccessTokenValiditySeconds(_accessTokenValiditySeconds);
        result.setRefreshTokenValiditySeconds(_refreshTokenValiditySeconds);
        // Authority strings become SimpleGrantedAuthority objects, which fromClientDetails turns
        // back into strings with getAuthority.
        result.setAuthorities(_authorities.stream().map(SimpleGrantedAuthority::new).collect(ImmutableSet.toImmutableSet()));
        result.setAutoApproveScopes(_autoApproveScopes);
        // Only a set tenant is written, so a client without tenant gives details with no
        // "tenantId" key, and reading those back yields a null tenant again.
        if (_tenantId != null) {
            result.addAdditionalInformation("tenantId", _tenantId.asString());
        }
        return result;
    }

    @Override
    public String toString() {
        // Only id, scopes, grant types and tenant are printed; the secret is never part of the
        // text.
        return MoreObjects.toStringHelper(this).add("id", _id).add("scope", _scope).add("grantTypes", _authorizedGrantTypes)
                .add("tenantId", _tenantId).toString();
    }
}
