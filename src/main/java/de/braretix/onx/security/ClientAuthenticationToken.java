/*
 * Holds an already-authenticated Spring Security token that carries a tenant id and a string
 * principal, and exposes no credentials.
 */
package de.braretix.onx.security;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Collection;

import javax.annotation.Nullable;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class ClientAuthenticationToken extends AbstractAuthenticationToken {
	final TenantId _tenantId;
	final String _principal;

	public ClientAuthenticationToken(final TenantId tenantId, final String principal,
	        @Nullable final Collection<? extends GrantedAuthority> authorities) {
		super(authorities);
		_tenantId = tenantId;
		_principal = principal;
		// Marked authenticated in the constructor, so the token counts as a logged-in identity as
		// soon as it is built, with no further check.
		setAuthenticated(true);
	}

	@Override
	public Object getCredentials() {
		return null;
	}

	@Override
	public Object getPrincipal() {
		return _principal;
	}
}
