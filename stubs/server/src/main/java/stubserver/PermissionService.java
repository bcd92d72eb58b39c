// Stand-in for the permission service (just-permission, /permission): answers role questions from the role assignments, permission configurations and item actions the program publishes to Kafka, and from its built-in rule for tenants.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Roles are strings (SUPERADMIN, profile:12, tenant:<uuid>, READ@PROFILE,12, NOT_LOGGED_IN). Read
 * from Kafka:
 * <ul>
 * <li>just.permission.role.assignments: key "role|replacement", value {role, replacement}: the
 * holders of the replacement hold the role (null value: withdrawn). Holding is transitive; who holds
 * SUPERADMIN holds every role.</li>
 * <li>just.item.actions: key item id, value {action: expression}: an item role ACTION@item is held
 * by who makes the action's expression true, a variable of it being true for who holds the role of
 * that name.</li>
 * <li>just.permission.config: key item type (e.g. PROFILE), value JSON {ROLE_NAME: [roles]}: the
 * role NAME@TYPE,id is held by who holds one of the listed roles, "{id}" in them standing for the
 * item's id (e.g. "profile:{id}": the person of a profile) and "{tenant}" for every tenant whose
 * role the item's subject holds (e.g. "tenant:{tenant}" for PROFILE,12: each tenant:&lt;uuid&gt; that
 * profile:12 holds; an item's subject is its profile or tenant role, other items have none).</li>
 * </ul>
 * Built in, until the program publishes a configuration of that type: TENANT {"READ":
 * ["tenant:{id}"], "MANAGE": []}, so that the members of a tenant hold READ@TENANT,&lt;uuid&gt;
 * (Role.tenantRead).
 * GET /permission/offsets tells the producers which records were read.
 */
final class PermissionService extends Service {

    static final String ASSIGNMENT_TOPIC = "just.permission.role.assignments";
    static final String CONFIG_TOPIC = "just.permission.config";
    static final String ITEM_ACTIONS_TOPIC = "just.item.actions";
    private static final String SUPERADMIN = "SUPERADMIN";
    private static final String TENANT_ROLE_PREFIX = "tenant:";
    /** the configurations the service has of itself; a published one of the same type replaces it */
    private static final Map<String, JsonNode> BUILT_IN_CONFIGS = Map.of("TENANT", json("{\"READ\": [\"tenant:{id}\"], \"MANAGE\": []}"));
    /** item type -> the prefix of the role of the item's subject (Role.profileRole, Role.tenantRole) */
    private static final Map<String, String> SUBJECT_PREFIXES = Map.of("PROFILE", "profile:", "TENANT", TENANT_ROLE_PREFIX);

    private final Kafka _kafka;
    /** role -> the replacements whose holders hold it */
    private final Map<String, Set<String>> _holders = new HashMap<>();
    /** replacement -> the roles its holders hold */
    private final Map<String, Set<String>> _grants = new HashMap<>();
    /** every role and subject an assignment ever named */
    private final Set<String> _known = new HashSet<>();
    private final Map<String, JsonNode> _configs = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> _itemActions = new HashMap<>();

    PermissionService(final Kafka kafka) {
        super("/permission");
        _kafka = kafka;
        kafka.listen(ASSIGNMENT_TOPIC, this::onAssignment);
        kafka.listen(CONFIG_TOPIC, this::onConfig);
        kafka.listen(ITEM_ACTIONS_TOPIC, this::onItemActions);
        get("/heartbeat", x -> x.sendJson(Map.of("status", "UP", "assignments", assignmentCount(), "configs", configTypes(),
                "items", itemCount())));
        get("/offsets", this::offsets);
        post("/roles/filter", this::filter);
        post("/roles/check", this::check);
        get("/roles/search", this::search);
        post("/visibility", this::visibility);
        get("/assignments", this::assignments);
        get("/config/([^/]+)", this::config);
        get("/items/([^/]+)", this::item);
    }

    // ---- what is read from Kafka

    private synchronized void onAssignment(final ConsumerRecord<String, String> record) {
        final int bar = record.key().indexOf('|');
        if (bar < 0) {
            throw new IllegalArgumentException("key without '|': " + record.key());
        }
        final String role = record.key().substring(0, bar);
        final String replacement = record.key().substring(bar + 1);
        _known.add(role);
        _known.add(replacement);
        if (record.value() == null) {
            remove(_holders, role, replacement);
            remove(_grants, replacement, role);
        } else {
            _holders.computeIfAbsent(role, r -> new LinkedHashSet<>()).add(replacement);
            _grants.computeIfAbsent(replacement, r -> new LinkedHashSet<>()).add(role);
        }
    }

    private synchronized void onConfig(final ConsumerRecord<String, String> record) {
        if (record.value() == null) {
            _configs.remove(record.key());
        } else {
            try {
                _configs.put(record.key(), Exchange.JSON.readTree(record.value()));
            } catch (final IOException e) {
                throw new IllegalArgumentException("configuration of " + record.key() + " is no JSON", e);
            }
        }
    }

    private synchronized void onItemActions(final ConsumerRecord<String, String> record) {
        if (record.value() == null) {
            _itemActions.remove(record.key());
            return;
        }
        final Map<String, String> actions = new LinkedHashMap<>();
        try {
            Exchange.JSON.readTree(record.value()).fields().forEachRemaining(e -> actions.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue().asText()));
        } catch (final IOException e) {
            throw new IllegalArgumentException("actions of " + record.key() + " are no JSON", e);
        }
        _itemActions.put(record.key(), actions);
    }

    private static JsonNode json(final String text) {
        try {
            return Exchange.JSON.readTree(text);
        } catch (final IOException e) {
            throw new IllegalArgumentException("no JSON: " + text, e);
        }
    }

    private static void remove(final Map<String, Set<String>> map, final String key, final String value) {
        final Set<String> values = map.get(key);
        if (values != null) {
            values.remove(value);
            if (values.isEmpty()) {
                map.remove(key);
            }
        }
    }

    // ---- questions

    private void offsets(final Exchange x) throws IOException {
        final String topic = x.query("topic");
        final String partition = x.query("partition");
        if (topic == null || partition == null) {
            throw new Exchange.Fail(400, "topic and partition are needed");
        }
        final int number;
        try {
            number = Integer.parseInt(partition);
        } catch (final NumberFormatException e) {
            throw new Exchange.Fail(400, "partition is no number: " + partition);
        }
        x.sendJson(Map.of("offset", _kafka.consumedOffset(topic, number)));
    }

    /** [{subject, role}] -> the pairs where the subject holds the role. */
    private void filter(final Exchange x) throws IOException {
        final List<Map<String, String>> result = new ArrayList<>();
        final JsonNode pairs = x.json();
        synchronized (this) {
            final Map<String, Set<String>> closures = new HashMap<>();
            for (final JsonNode pair : pairs) {
                final String subject = pair.path("subject").asText();
                final String role = pair.path("role").asText();
                if (holds(closures.computeIfAbsent(subject, this::closure), role)) {
                    result.add(Map.of("subject", subject, "role", role));
                }
            }
        }
        x.sendJson(result);
    }

    /** {roles, subjects} -> per role OK, DENIED, or NOT_FOUND when no assignment ever named one of the subjects. */
    private void check(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final Map<String, String> result = new LinkedHashMap<>();
        synchronized (this) {
            final Set<String> held = new HashSet<>();
            boolean known = false;
            for (final JsonNode subject : body.path("subjects")) {
                held.addAll(closure(subject.asText()));
                known |= _known.contains(subject.asText());
            }
            for (final JsonNode role : body.path("roles")) {
                result.put(role.asText(), holds(held, role.asText()) ? "OK" : known ? "DENIED" : "NOT_FOUND");
            }
        }
        x.sendJson(result);
    }

    /** ?subject= -> every role the subject holds, itself included. */
    private void search(final Exchange x) throws IOException {
        final String subject = x.query("subject");
        if (subject == null) {
            throw new Exchange.Fail(400, "subject is needed");
        }
        final Set<String> roles;
        synchronized (this) {
            roles = closure(subject);
        }
        x.sendJson(roles);
    }

    /** [item ids] -> per item the roles that may read it. */
    private void visibility(final Exchange x) throws IOException {
        final Map<String, List<String>> result = new LinkedHashMap<>();
        final JsonNode ids = x.json();
        synchronized (this) {
            for (final JsonNode id : ids) {
                final String item = id.asText();
                final Set<String> roles = new LinkedHashSet<>(_holders.getOrDefault("READ@" + item, Set.of()));
                final String expression = _itemActions.getOrDefault(item, Map.of()).get("READ");
                if (expression != null) {
                    roles.addAll(Expr.variables(expression));
                }
                roles.addAll(configRoles(item, "READ"));
                result.put(item, new ArrayList<>(roles));
            }
        }
        x.sendJson(result);
    }

    private void assignments(final Exchange x) throws IOException {
        final String role = x.query("role");
        final Map<String, Set<String>> result = new LinkedHashMap<>();
        synchronized (this) {
            _holders.forEach((r, replacements) -> {
                if (role == null || role.equals(r)) {
                    result.put(r, new LinkedHashSet<>(replacements));
                }
            });
        }
        x.sendJson(result);
    }

    private void config(final Exchange x) throws IOException {
        final JsonNode config;
        synchronized (this) {
            config = configOf(x.group(1));
        }
        if (config == null) {
            throw new Exchange.Fail(404, "No permission configuration for " + x.group(1));
        }
        x.sendJson(config);
    }

    private void item(final Exchange x) throws IOException {
        final Map<String, String> actions;
        synchronized (this) {
            actions = _itemActions.get(x.group(1));
        }
        if (actions == null) {
            throw new Exchange.Fail(404, "No actions published for " + x.group(1));
        }
        x.sendJson(actions);
    }

    private synchronized int assignmentCount() {
        return _holders.values().stream().mapToInt(Set::size).sum();
    }

    private synchronized Set<String> configTypes() {
        final Set<String> types = new LinkedHashSet<>(_configs.keySet());
        types.addAll(BUILT_IN_CONFIGS.keySet());
        return types;
    }

    /** The published configuration of the item type, else the built-in one, else null. */
    private JsonNode configOf(final String type) {
        final JsonNode published = _configs.get(type);
        return published != null ? published : BUILT_IN_CONFIGS.get(type);
    }

    private synchronized int itemCount() {
        return _itemActions.size();
    }

    // ---- evaluation

    /** The subject and every role it holds through assignments. */
    private Set<String> closure(final String subject) {
        final Set<String> result = new LinkedHashSet<>();
        final Deque<String> todo = new ArrayDeque<>(List.of(subject));
        while (!todo.isEmpty()) {
            final String role = todo.pop();
            if (result.add(role)) {
                todo.addAll(_grants.getOrDefault(role, Set.of()));
            }
        }
        return result;
    }

    private boolean holds(final Set<String> held, final String role) {
        if (held.contains(role) || held.contains(SUPERADMIN)) {
            return true;
        }
        final int at = role.indexOf('@');
        if (at <= 0) {
            return false;
        }
        final String name = role.substring(0, at);
        final String item = role.substring(at + 1);
        final String expression = _itemActions.getOrDefault(item, Map.of()).get(name.toUpperCase(Locale.ROOT));
        if (expression != null && Expr.evaluate(expression, held::contains)) {
            return true;
        }
        return configRoles(item, name).stream().anyMatch(held::contains);
    }

    /**
     * The roles the configuration of the item's type lists for the role name, {id} replaced by the
     * item's id and a role with {tenant} once for every tenant the item's subject holds the role of.
     */
    private List<String> configRoles(final String item, final String name) {
        final int comma = item.indexOf(',');
        if (comma < 0) {
            return List.of();
        }
        final String type = item.substring(0, comma);
        final String id = item.substring(comma + 1);
        final JsonNode config = configOf(type);
        if (config == null) {
            return List.of();
        }
        final List<String> result = new ArrayList<>();
        List<String> tenants = null;
        for (final JsonNode listed : config.path(name)) {
            final String role = listed.asText().replace("{id}", id);
            if (!role.contains("{tenant}")) {
                result.add(role);
                continue;
            }
            if (tenants == null) {
                tenants = tenantsOfSubject(type, id);
            }
            tenants.forEach(t -> result.add(role.replace("{tenant}", t)));
        }
        return result;
    }

    /** The ids of the tenants whose role the subject of the item (profile:id, tenant:id) holds. */
    private List<String> tenantsOfSubject(final String type, final String id) {
        final String prefix = SUBJECT_PREFIXES.get(type);
        if (prefix == null) {
            return List.of();
        }
        final List<String> tenants = new ArrayList<>();
        for (final String role : closure(prefix + id)) {
            if (role.startsWith(TENANT_ROLE_PREFIX)) {
                tenants.add(role.substring(TENANT_ROLE_PREFIX.length()));
            }
        }
        return tenants;
    }

    /** The boolean expressions of item actions, as the program writes them: (a and b), (a or b), not a, TRUE, FALSE, NAME(param). */
    static final class Expr {
        private final String _text;
        private int _pos;
        private final java.util.function.Predicate<String> _var;

        private Expr(final String text, final java.util.function.Predicate<String> var) {
            _text = text;
            _var = var;
        }

        static boolean evaluate(final String text, final java.util.function.Predicate<String> var) {
            final Expr e = new Expr(text, var);
            final boolean result = e.or();
            e.skip();
            if (e._pos != text.length()) {
                throw new IllegalArgumentException("unexpected text at " + e._pos + " in " + text);
            }
            return result;
        }

        static Set<String> variables(final String text) {
            final Set<String> vars = new LinkedHashSet<>();
            evaluate(text, v -> {
                vars.add(v);
                return false;
            });
            return vars;
        }

        private boolean or() {
            boolean value = and();
            while (keyword("or")) {
                value |= and();
            }
            return value;
        }

        private boolean and() {
            boolean value = unary();
            while (keyword("and")) {
                value &= unary();
            }
            return value;
        }

        private boolean unary() {
            skip();
            if (keyword("not")) {
                return !unary();
            }
            if (_pos < _text.length() && _text.charAt(_pos) == '(') {
                _pos++;
                final boolean value = or();
                skip();
                if (_pos >= _text.length() || _text.charAt(_pos) != ')') {
                    throw new IllegalArgumentException("')' expected at " + _pos + " in " + _text);
                }
                _pos++;
                return value;
            }
            final int start = _pos;
            while (_pos < _text.length() && !Character.isWhitespace(_text.charAt(_pos)) && "()".indexOf(_text.charAt(_pos)) < 0) {
                _pos++;
            }
            if (_pos < _text.length() && _text.charAt(_pos) == '(') {
                final int close = _text.indexOf(')', _pos);
                _pos = close < 0 ? _text.length() : close + 1;
            }
            final String name = _text.substring(start, _pos);
            if (name.isEmpty()) {
                throw new IllegalArgumentException("operand expected at " + start + " in " + _text);
            }
            return switch (name) {
                case "TRUE" -> true;
                case "FALSE" -> false;
                default -> _var.test(name);
            };
        }

        private boolean keyword(final String word) {
            skip();
            final int end = _pos + word.length();
            if (_text.startsWith(word, _pos) && (end == _text.length() || Character.isWhitespace(_text.charAt(end)) || _text.charAt(end) == '(')) {
                _pos = end;
                return true;
            }
            return false;
        }

        private void skip() {
            while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
                _pos++;
            }
        }
    }
}
