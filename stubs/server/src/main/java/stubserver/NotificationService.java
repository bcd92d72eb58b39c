// Stand-in for the notification service (/notification): keeps the notifications the program sends to Kafka and lists them per receiver.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Notifications come from just.notifications (key tenant, value the notification as JSON with its
 * receivers). GET /notification/notifications?receiver=..[&unread=true] lists a receiver's,
 * newest first; POST /notification/notifications/{id}/read?receiver=.. marks one read.
 */
final class NotificationService extends Service {

    static final String TOPIC = "just.notifications";

    private record Stored(String id, JsonNode notification, Set<String> readBy) {
    }

    private final Map<String, Stored> _notifications = new LinkedHashMap<>();

    NotificationService(final Kafka kafka) {
        super("/notification");
        kafka.listen(TOPIC, this::onNotification);
        get("/monitoring/health", x -> health(x, Map.of("notifications", count())));
        get("/notifications", this::list);
        get("/notifications/count", this::unreadCount);
        get("/notifications/([^/]+)", this::one);
        post("/notifications/([^/]+)/read", this::markRead);
    }

    private synchronized void onNotification(final ConsumerRecord<String, String> record) {
        if (record.value() == null) {
            return;
        }
        final JsonNode notification;
        try {
            notification = Exchange.JSON.readTree(record.value());
        } catch (final IOException e) {
            throw new IllegalArgumentException("notification is no JSON", e);
        }
        final String id = record.partition() + "-" + record.offset();
        _notifications.put(id, new Stored(id, notification, new HashSet<>()));
    }

    private synchronized int count() {
        return _notifications.size();
    }

    private void list(final Exchange x) throws IOException {
        final String receiver = x.query("receiver");
        final String tenant = x.query("tenant");
        final boolean unread = "true".equals(x.query("unread"));
        final List<JsonNode> result = new ArrayList<>();
        synchronized (this) {
            for (final Stored s : _notifications.values()) {
                if ((receiver == null || isReceiver(s, receiver)) && (tenant == null || tenant.equals(s.notification().path("tenantId").asText()))
                        && (!unread || receiver == null || !s.readBy().contains(receiver))) {
                    result.add(0, json(s, receiver));
                }
            }
        }
        x.sendJson(result);
    }

    private void unreadCount(final Exchange x) throws IOException {
        final String receiver = x.query("receiver");
        if (receiver == null) {
            throw new Exchange.Fail(400, "receiver is needed");
        }
        final long count;
        synchronized (this) {
            count = _notifications.values().stream().filter(s -> isReceiver(s, receiver) && !s.readBy().contains(receiver)).count();
        }
        x.sendJson(Map.of("receiver", receiver, "unread", count));
    }

    private void one(final Exchange x) throws IOException {
        final JsonNode json;
        synchronized (this) {
            json = json(find(x.group(1)), x.query("receiver"));
        }
        x.sendJson(json);
    }

    private void markRead(final Exchange x) throws IOException {
        final String receiver = x.query("receiver");
        final JsonNode json;
        synchronized (this) {
            final Stored s = find(x.group(1));
            if (receiver == null || !isReceiver(s, receiver)) {
                throw new Exchange.Fail(400, "The receiver " + receiver + " did not get notification " + x.group(1));
            }
            s.readBy().add(receiver);
            json = json(s, receiver);
        }
        x.sendJson(json);
    }

    private Stored find(final String id) {
        final Stored s = _notifications.get(id);
        if (s == null) {
            throw new Exchange.Fail(404, "No notification " + id);
        }
        return s;
    }

    private static boolean isReceiver(final Stored s, final String receiver) {
        for (final JsonNode r : s.notification().path("receivers")) {
            if (receiver.equals(r.asText())) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode json(final Stored s, final String receiver) {
        final ObjectNode json = s.notification().deepCopy();
        json.put("id", s.id());
        if (receiver != null) {
            json.put("read", s.readBy().contains(receiver));
        }
        return json;
    }
}
