// Stand-in for the chat service (just-chat-service internal API, /chat): holds chats and the persons' chat mail settings, in memory.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chats are put here (PUT /chat/internal/chats/{id}, the id a UUID, with name, participants, their
 * person ids, and type, DIRECT or GROUP) and deleted (DELETE /chat/internal/chats/{id}); the chat mail
 * setting of a person is on until it is disabled. Resync, permission publishing and the drive sync
 * report what they went over. The chats are in the search index, visible for their participants,
 * which reindexAll and reindexChatsInCommonCore rebuild (the chat service's own core is not here).
 */
final class ChatService extends Service {

    private record Chat(String id, String name, String type, Set<String> participants) {
    }

    private final SolrIndex _index;
    private final Map<String, Chat> _chats = new LinkedHashMap<>();
    private final Map<Long, Boolean> _mailSettings = new HashMap<>();

    ChatService(final SolrIndex index) {
        super("/chat");
        _index = index;
        final String api = "/internal";
        get(api + "/monitoring/health", x -> health(x, counts()));
        get(api + "/just/version", x -> x.sendText(200, version()));
        post(api + "/xmpp/resyncChatNodes", x -> accepted(x, "xmpp/resyncChatNodes", Map.of("chatNodes", counts().get("chats"))));
        post(api + "/publish/permissions", x -> accepted(x, "publish/permissions", Map.of("participantsPublished", counts().get("participants"))));
        post(api + "/search/reindexAll", x -> accepted(x, "search/reindexAll", reindex()));
        post(api + "/search/reindexChatsInCommonCore", x -> accepted(x, "search/reindexChatsInCommonCore", reindex()));
        post(api + "/search/reindexChatCore", x -> accepted(x, "search/reindexChatCore", Map.of("chats", counts().get("chats"))));
        post(api + "/drive/syncChatItems", x -> accepted(x, "drive/syncChatItems", Map.of("chatItems", counts().get("chats"))));
        post(api + "/settings/chatNotifications", this::settings);
        post(api + "/settings/chatNotifications/(\\d+)/(enable|disable)", this::setSetting);
        put(api + "/chats/([^/]+)", this::putChat);
        delete(api + "/chats/([^/]+)", this::deleteChat);
        get(api + "/chats", x -> x.sendJson(chats()));
    }

    private synchronized Map<String, Integer> counts() {
        final Map<String, Integer> result = new LinkedHashMap<>();
        result.put("chats", _chats.size());
        result.put("participants", _chats.values().stream().mapToInt(c -> c.participants().size()).sum());
        return result;
    }

    private synchronized Map<String, Integer> reindex() {
        _index.replace("CHAT", List.of("CHAT"), _chats.values().stream().map(ChatService::indexed).toList());
        return counts();
    }

    private synchronized List<Chat> chats() {
        return new ArrayList<>(_chats.values());
    }

    /** Per asked person id (a JSON array of numbers) whether chat mails are on. */
    private void settings(final Exchange x) throws IOException {
        final Map<Long, Boolean> result = new LinkedHashMap<>();
        synchronized (this) {
            for (final JsonNode id : x.json()) {
                result.put(id.asLong(), _mailSettings.getOrDefault(id.asLong(), true));
            }
        }
        x.sendJson(result);
    }

    private void setSetting(final Exchange x) throws IOException {
        final long person = Long.parseLong(x.group(1));
        final boolean enabled = "enable".equals(x.group(2));
        synchronized (this) {
            _mailSettings.put(person, enabled);
        }
        x.sendJson(Map.of("personId", person, "chatNotificationsEnabled", enabled));
    }

    private void putChat(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final Set<String> participants = new LinkedHashSet<>();
        body.path("participants").forEach(p -> participants.add(p.asText()));
        final Chat chat = new Chat(x.group(1), body.path("name").asText(x.group(1)), body.path("type").asText("GROUP"), participants);
        synchronized (this) {
            _chats.put(chat.id(), chat);
            _index.add("CHAT", List.of(indexed(chat)));
        }
        x.sendJson(chat);
    }

    private void deleteChat(final Exchange x) throws IOException {
        synchronized (this) {
            if (_chats.remove(x.group(1)) == null) {
                throw new Exchange.Fail(404, "No chat " + x.group(1));
            }
            _index.delete(List.of("CHAT," + x.group(1)));
        }
        x.sendJson(Map.of("id", x.group(1), "deleted", true));
    }

    /** The search index document of the chat, visible for its participants. */
    private static Map<String, Object> indexed(final Chat chat) {
        final Map<String, Object> doc = SolrIndex.doc("CHAT", chat.id(), chat.name(), null);
        doc.put("chat_type", chat.type());
        doc.put("visible_for_persons", chat.participants().stream().map(Service::untyped).toList());
        return doc;
    }
}
