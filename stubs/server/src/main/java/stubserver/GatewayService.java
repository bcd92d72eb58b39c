// Stand-in for the API gateway in front of the people service (/gateway): the people app configuration of the caller's tenant.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gateway lets only callers with credentials through (an Authorization or just-token header,
 * which the program forwards from the mobile app's request). GET /gateway/people/config answers
 * the people app configuration (absenceNoteEnabled, absenceStatusEnabled, birthdayListEnabled) of
 * the caller's tenant, read from the tenantId claim of a JWT among the credentials; PUT
 * /gateway/people/config[?tenant=..] sets it (without tenant: for all tenants without their own).
 */
final class GatewayService extends Service {

    private static final String ALL = "";
    private static final String[] FLAGS = {"absenceNoteEnabled", "absenceStatusEnabled", "birthdayListEnabled"};

    private final Map<String, Map<String, Boolean>> _configs = new HashMap<>();

    GatewayService() {
        super("/gateway");
        get("/people/config", this::config);
        put("/people/config", this::setConfig);
    }

    private void config(final Exchange x) throws IOException {
        // the program forwards the headers even when its caller sent none, as the text "null"
        final String token = bearer(x.header("just-token"));
        final String credentials = token != null ? token : bearer(x.header("Authorization"));
        if (credentials == null) {
            x.setHeader("WWW-Authenticate", "Bearer");
            throw new Exchange.Fail(401, "The gateway lets no request through without credentials");
        }
        final String tenant = tenantOf(credentials);
        final Map<String, Object> json = new LinkedHashMap<>();
        synchronized (this) {
            final Map<String, Boolean> config = _configs.getOrDefault(tenant, _configs.getOrDefault(ALL, Map.of()));
            for (final String flag : FLAGS) {
                json.put(flag, config.getOrDefault(flag, false));
            }
        }
        if (tenant != null) {
            json.put("tenantId", tenant);
        }
        x.sendJson(json);
    }

    private void setConfig(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final Map<String, Boolean> config = new LinkedHashMap<>();
        for (final String flag : FLAGS) {
            config.put(flag, body.path(flag).asBoolean(false));
        }
        synchronized (this) {
            _configs.put(x.query("tenant") != null ? untyped(x.query("tenant")) : ALL, config);
        }
        x.sendJson(config);
    }

    private static String bearer(final String header) {
        if (header == null || header.isBlank() || header.trim().equals("null")) {
            return null;
        }
        final int space = header.trim().indexOf(' ');
        return space > 0 ? header.trim().substring(space + 1).trim() : header.trim();
    }

    /** The tenant (uuid) named in the claims of a JWT, null for other credentials. */
    private static String tenantOf(final String credentials) {
        final String[] parts = credentials.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            final JsonNode claims = Exchange.JSON.readTree(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims.hasNonNull("tenantId") ? untyped(claims.get("tenantId").asText()) : null;
        } catch (final IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
