/*
 * Tests the internal endpoint for a tenant's SCIM token: POST creates a token, GET reads it and
 * DELETE withdraws it, all on the path from tokenPath with the tenant id as query parameter. Each
 * test makes its own tenants, so tokens of other tests never interfere. An absent token shows as a
 * GET with an empty body rather than an error status.
 */
package de.braretix.connect.api.internal.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPersons;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The administration service gets, reads and withdraws the token of a tenant's SCIM provisioning.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class InternalSCIMTokenControllerTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void tokenIsMadeReadAndDeleted() throws Exception {
        final String path = tokenPath(new TestPersons(_context).createTenant());
        // No login: the internal endpoints are called here without any session or JWT.
        final TestBrowser internal = new TestBrowser(_port);

        final JsonNode created = json(internal.send("POST", path, null, null));
        // Comparing the serialised array pins the scope to exactly one element, "SCIM".
        assertThat(created.get("scope").toString()).isEqualTo("[\"SCIM\"]");
        assertThat(json(internal.get(path)).get("token").asText()).isEqualTo(created.get("token").asText());

        assertThat(internal.send("DELETE", path, null, null).statusCode()).isEqualTo(200);
        // Only the body is checked after deletion; an empty body is how the endpoint reports that
        // no token exists.
        assertThat(internal.get(path).body()).isEmpty();
    }

    @Test
    void newTokenReplacesTheOldOne() throws Exception {
        final String path = tokenPath(new TestPersons(_context).createTenant());
        final TestBrowser internal = new TestBrowser(_port);
        final String first = json(internal.send("POST", path, null, null)).get("token").asText();

        // A second POST for the same tenant issues a new token, and afterwards GET returns only
        // that one.
        final String second = json(internal.send("POST", path, null, null)).get("token").asText();

        assertThat(second).isNotEqualTo(first);
        assertThat(json(internal.get(path)).get("token").asText()).isEqualTo(second);
    }

    @Test
    void tokensOfTenantsAreApart() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final String path = tokenPath(persons.createTenant());
        final String otherPath = tokenPath(persons.createTenant());
        final TestBrowser internal = new TestBrowser(_port);
        internal.send("POST", path, null, null);

        // A token created for one tenant is not visible under another tenant's id.
        assertThat(internal.get(otherPath).body()).isEmpty();
        // Deleting under the other tenant, which has no token, must leave the first tenant's token
        // in place.
        internal.send("DELETE", otherPath, null, null);
        assertThat(internal.get(path).body()).isNotEmpty();
    }

    private static String tokenPath(final TenantId tenantId) {
        // The tenant id is URL-encoded so its string form travels intact as a query parameter.
        return "/internal/scim/token?tenantId=" + URLEncoder.encode(tenantId.asString(), StandardCharsets.UTF_8);
    }

    private static JsonNode json(final HttpResponse<String> response) throws Exception {
        // Checking the status first makes an error show as a status mismatch instead of a
        // confusing parse failure.
        assertThat(response.statusCode()).isEqualTo(200);
        return new ObjectMapper().readTree(response.body());
    }
}
