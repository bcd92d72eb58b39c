// Stand-in for the people service (just-people internal API, /people): holds the user groups and publishes them to Kafka.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The people service owns the user groups: they are put here (PUT /people/internal/groups/{id}
 * with name, tenantId, isAllTenantUsersGroup, members) and published, as the people service does,
 * to just.people.userGroup and just.people.userGroupMembers, which the program consumes.
 */
final class PeopleService extends Service {

    static final String GROUP_TOPIC = "just.people.userGroup";
    static final String MEMBER_TOPIC = "just.people.userGroupMembers";

    private record Group(String id, String name, String tenantId, boolean allTenantUsers, Set<String> members) {
    }

    private final Kafka _kafka;
    private final Map<String, Group> _groups = new LinkedHashMap<>();

    PeopleService(final Kafka kafka) {
        super("/people");
        _kafka = kafka;
        final String api = "/internal";
        post(api + "/status", x -> x.sendJson(Map.of("status", "UP", "groups", groupCount())));
        get(api + "/status", x -> x.sendJson(Map.of("status", "UP", "groups", groupCount())));
        get(api + "/monitoring/health", x -> health(x, Map.of("groups", groupCount())));
        get(api + "/version", x -> x.sendText(200, version()));
        post(api + "/publish/groups", x -> accepted(x, "publish/groups", publishAll()));
        post(api + "/reindex/groups", x -> accepted(x, "reindex/groups", Map.of("groupsReindexed", groupCount())));
        put(api + "/groups/([^/]+)", this::putGroup);
        delete(api + "/groups/([^/]+)", this::deleteGroup);
        get(api + "/groups", x -> x.sendJson(groups()));
    }

    private synchronized int groupCount() {
        return _groups.size();
    }

    private synchronized List<Map<String, Object>> groups() {
        final List<Map<String, Object>> result = new ArrayList<>();
        _groups.values().forEach(g -> {
            final Map<String, Object> json = groupJson(g);
            json.put("members", g.members());
            result.add(json);
        });
        return result;
    }

    private void putGroup(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final String id = typed("USER_GROUP", x.group(1));
        final Set<String> members = new LinkedHashSet<>();
        body.path("members").forEach(m -> members.add(typed("PROFILE", m.asText())));
        final Group group = new Group(id, body.path("name").asText(id), typed("TENANT", body.path("tenantId").asText(null)),
                body.path("isAllTenantUsersGroup").asBoolean(false), members);
        synchronized (this) {
            final Group old = _groups.put(id, group);
            send(GROUP_TOPIC, id, Exchange.JSON.writeValueAsString(groupJson(group)));
            for (final String member : members) {
                send(MEMBER_TOPIC, id + "@" + member, "true");
            }
            if (old != null) {
                old.members().stream().filter(m -> !members.contains(m)).forEach(m -> send(MEMBER_TOPIC, id + "@" + m, null));
            }
        }
        final Map<String, Object> json = groupJson(group);
        json.put("members", members);
        x.sendJson(json);
    }

    private void deleteGroup(final Exchange x) throws IOException {
        final String id = typed("USER_GROUP", x.group(1));
        synchronized (this) {
            final Group old = _groups.remove(id);
            if (old == null) {
                throw new Exchange.Fail(404, "No user group " + id);
            }
            old.members().forEach(m -> send(MEMBER_TOPIC, id + "@" + m, null));
            send(GROUP_TOPIC, id, null);
        }
        x.sendJson(Map.of("groupId", id, "deleted", true));
    }

    private synchronized Map<String, Object> publishAll() throws IOException {
        int members = 0;
        for (final Group g : _groups.values()) {
            send(GROUP_TOPIC, g.id(), Exchange.JSON.writeValueAsString(groupJson(g)));
            for (final String m : g.members()) {
                send(MEMBER_TOPIC, g.id() + "@" + m, "true");
                members++;
            }
        }
        return Map.of("groupsPublished", _groups.size(), "membershipsPublished", members);
    }

    private void send(final String topic, final String key, final String value) {
        try {
            _kafka.send(topic, key, value);
        } catch (final RuntimeException e) {
            StubServer.log("people: " + key + " not published: " + e);
        }
    }

    private static Map<String, Object> groupJson(final Group g) {
        final Map<String, Object> json = new LinkedHashMap<>();
        json.put("groupId", g.id());
        json.put("name", g.name());
        json.put("tenantId", g.tenantId());
        json.put("isAllTenantUsersGroup", g.allTenantUsers());
        return json;
    }
}
