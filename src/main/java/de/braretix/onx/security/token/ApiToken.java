/*
 * Immutable holder of an issued API token's string, its expiry instant and its scopes, as returned
 * by ApiTokenService.
 */
package de.braretix.onx.security.token;

import java.time.Instant;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ApiToken {

  private final String _token;
  private final Instant _expiresAt;
  private final Set<Scope> _scope;

  public ApiToken(final String token, final Instant expiresAt, final Set<Scope> scope) {
    super();
    _token = token;
    _expiresAt = expiresAt;
    _scope = scope;
  }

  public ApiToken(final String token, final Instant expiresAt, final Scope scope) {
    // Set.of yields an unmodifiable one-element set.
    this(token, expiresAt, Set.of(scope));
  }

  public String getToken() {
    return _token;
  }

  /**
   * Exposes the expiry as whole epoch seconds, dropping any fraction of a second.
   */
  public long getExpiresAt() {
    return _expiresAt.getEpochSecond();
  }

  public Set<Scope> getScope() {
    return _scope;
  }

}
