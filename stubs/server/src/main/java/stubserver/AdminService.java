// Stand-in for the administration service ("Ada", /admin): holds tenants, their managers and app configurations, and publishes them to Kafka.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tenants are put here (PUT /admin/internal/tenants/{uuid} with name, deeplKey, invitationCode,
 * theme {TENANT_LOGO_ID, GLOBAL_HIGHLIGHT_COLOR}, trackingSettings and managers, profile or user
 * group ids) and published to just.tenants as the administration service does, on every change and
 * when the program asks for it; the program reads a tenant's managers. App configurations (PUT
 * /admin/internal/appConfigs/{id}) go to just.appConfig; identity provider configurations (PUT
 * /admin/internal/idpConfigs/{id}) are only held.
 */
final class AdminService extends Service {

    static final String TENANT_TOPIC = "just.tenants";
    static final String APP_CONFIG_TOPIC = "just.appConfig";

    private final Kafka _kafka;
    private final Map<UUID, ObjectNode> _tenants = new LinkedHashMap<>();
    private final Map<UUID, List<String>> _managers = new LinkedHashMap<>();
    private final Map<String, JsonNode> _appConfigs = new LinkedHashMap<>();
    private final Map<String, JsonNode> _idpConfigs = new LinkedHashMap<>();

    AdminService(final Kafka kafka) {
        super("/admin");
        _kafka = kafka;
        final String api = "/internal";
        get(api + "/status", x -> x.sendJson(counts()));
        get(api + "/monitoring/health", x -> health(x, counts()));
        get(api + "/version", x -> x.sendText(200, version()));
        get(api + "/tenants/([^/]+)/managers", this::managers);
        put(api + "/tenants/([^/]+)", this::putTenant);
        delete(api + "/tenants/([^/]+)", this::deleteTenant);
        get(api + "/tenants", x -> x.sendJson(tenants()));
        put(api + "/appConfigs/([^/]+)", x -> putConfig(x, _appConfigs, APP_CONFIG_TOPIC));
        put(api + "/idpConfigs/([^/]+)", x -> putConfig(x, _idpConfigs, null));
        post(api + "/publish/tenants", x -> accepted(x, "publish/tenants", Map.of("tenantsPublished", publishTenants())));
        post(api + "/publish/appConfigs", x -> accepted(x, "publish/appConfigs", Map.of("appConfigsPublished", publishAppConfigs())));
        post(api + "/publish/idpConfigs", x -> accepted(x, "publish/idpConfigs", Map.of("idpConfigs", counts().get("idpConfigs"))));
    }

    private synchronized Map<String, Object> counts() {
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "UP");
        result.put("tenants", _tenants.size());
        result.put("appConfigs", _appConfigs.size());
        result.put("idpConfigs", _idpConfigs.size());
        return result;
    }

    private synchronized List<JsonNode> tenants() {
        final List<JsonNode> result = new ArrayList<>();
        _tenants.forEach((id, t) -> result.add(t.deepCopy().set("managers", Exchange.JSON.valueToTree(_managers.get(id)))));
        return result;
    }

    private void managers(final Exchange x) throws IOException {
        final List<String> managers;
        synchronized (this) {
            managers = _managers.get(uuid(x.group(1)));
        }
        if (managers == null) {
            throw new Exchange.Fail(404, "No tenant " + x.group(1));
        }
        x.sendJson(managers);
    }

    private void putTenant(final Exchange x) throws IOException {
        final UUID id = uuid(x.group(1));
        final JsonNode body = x.json();
        if (!body.hasNonNull("name")) {
            throw new Exchange.Fail(400, "A tenant needs a name");
        }
        final ObjectNode tenant = Exchange.JSON.createObjectNode();
        tenant.put("id", "TENANT," + id);
        tenant.set("name", body.get("name"));
        tenant.set("invitationCode", body.path("invitationCode").isMissingNode() ? null : body.get("invitationCode"));
        tenant.set("theme", body.path("theme").isObject() ? body.get("theme") : Exchange.JSON.createObjectNode());
        tenant.set("deeplKey", body.path("deeplKey").isMissingNode() ? null : body.get("deeplKey"));
        tenant.set("trackingSettings", body.path("trackingSettings").isObject() ? body.get("trackingSettings") : null);
        final List<String> managers = new ArrayList<>();
        body.path("managers").forEach(m -> managers.add(m.asText()));
        synchronized (this) {
            _tenants.put(id, tenant);
            _managers.put(id, managers);
            send(TENANT_TOPIC, "TENANT," + id, tenant.toString());
        }
        x.sendJson(tenant.deepCopy().set("managers", Exchange.JSON.valueToTree(managers)));
    }

    private void deleteTenant(final Exchange x) throws IOException {
        final UUID id = uuid(x.group(1));
        synchronized (this) {
            if (_tenants.remove(id) == null) {
                throw new Exchange.Fail(404, "No tenant " + x.group(1));
            }
            _managers.remove(id);
            send(TENANT_TOPIC, "TENANT," + id, null);
        }
        x.sendJson(Map.of("id", "TENANT," + id, "deleted", true));
    }

    private void putConfig(final Exchange x, final Map<String, JsonNode> configs, final String topic) throws IOException {
        final JsonNode config = x.json();
        synchronized (this) {
            configs.put(x.group(1), config);
            if (topic != null) {
                send(topic, x.group(1), config.toString());
            }
        }
        x.sendJson(config);
    }

    private synchronized int publishTenants() {
        _tenants.forEach((id, t) -> send(TENANT_TOPIC, "TENANT," + id, t.toString()));
        return _tenants.size();
    }

    private synchronized int publishAppConfigs() {
        _appConfigs.forEach((id, c) -> send(APP_CONFIG_TOPIC, id, c.toString()));
        return _appConfigs.size();
    }

    private void send(final String topic, final String key, final String value) {
        try {
            _kafka.send(topic, key, value);
        } catch (final RuntimeException e) {
            StubServer.log("admin: " + key + " not published to " + topic + ": " + e);
        }
    }

    private static UUID uuid(final String id) {
        try {
            return UUID.fromString(untyped(id));
        } catch (final IllegalArgumentException e) {
            throw new Exchange.Fail(400, "No tenant id: " + id);
        }
    }
}
