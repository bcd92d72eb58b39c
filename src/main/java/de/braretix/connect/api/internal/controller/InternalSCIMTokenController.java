/*
 * Hidden internal endpoints that create, read and delete API tokens for a tenant. Every call
 * passes the tenantId query parameter and the single-scope set {SCIM} to ApiTokenService, so these
 * routes deal with SCIM-scoped tokens. The three methods share the /token path and differ only by
 * HTTP method.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.token.ApiToken;
import de.braretix.onx.security.token.ApiTokenService;
import de.braretix.onx.security.token.Scope;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@ParametersAreNonnullByDefault
@Hidden
@RestController
@RequestMapping("/internal/scim")
public class InternalSCIMTokenController
{
    private final ApiTokenService _apiTokenService;

    public InternalSCIMTokenController(final ApiTokenService apiTokenService)
    {
        _apiTokenService = apiTokenService;
    }

    @Nonnull
    @PostMapping("/token")
    public ApiToken generateScimToken(@RequestParam final TenantId tenantId)
    {
        // POST asks the service to generate a new SCIM-scoped token for the tenant and returns it
        // as the body.
        return _apiTokenService.generateApiTokenForScope(tenantId, Set.of(Scope.SCIM));
    }

    @CheckForNull
    @GetMapping("/token")
    public ApiToken getCurrentToken(@RequestParam final TenantId tenantId)
    {
        // Marked CheckForNull: when the service has no current token, null is returned and the
        // response has an empty body.
        return _apiTokenService.getCurrentApiToken(tenantId, Set.of(Scope.SCIM));
    }

    @DeleteMapping("/token")
    public void deleteScimTokens(@RequestParam final TenantId tenantId)
    {
        // Removes the tenant's SCIM-scoped tokens; the response is empty.
        _apiTokenService.deleteApiTokensForScope(tenantId, Set.of(Scope.SCIM));
    }
}
