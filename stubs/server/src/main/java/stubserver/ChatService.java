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
 * Chats are put here (PUT /chat/internal/chats/{id} with name and participants); the chat mail
 * setting of a person is on until it is disabled. Resync, permission publishing, reindexing and
 * the drive sync report what they went over.
 */
final class ChatService extends Service {

    private record Chat(String id, String name, Set<String> participants) {
    }

    private final Map<String, Chat> _chats = new LinkedHashMap<>();
    private final Map<Long, Boolean> _mailSettings = new HashMap<>();

    ChatService() {
        super("/chat");
        final String api = "/internal";
        get(api + "/monitoring/health", x -> health(x, counts()));
        get(api + "/just/version", x -> x.sendText(200, version()));
        post(api + "/xmpp/resyncChatNodes", x -> accepted(x, "xmpp/resyncChatNodes", Map.of("chatNodes", counts().get("chats"))));
        post(api + "/publish/permissions", x -> accepted(x, "publish/permissions", Map.of("participantsPublished", counts().get("participants"))));
        post(api + "/search/reindexAll", x -> accepted(x, "search/reindexAll", counts()));
        post(api + "/search/reindexChatsInCommonCore", x -> accepted(x, "search/reindexChatsInCommonCore", Map.of("chats", counts().get("chats"))));
        post(api + "/search/reindexChatCore", x -> accepted(x, "search/reindexChatCore", Map.of("chats", counts().get("chats"))));
        post(api + "/drive/syncChatItems", x -> accepted(x, "drive/syncChatItems", Map.of("chatItems", counts().get("chats"))));
        post(api + "/settings/chatNotifications", this::settings);
        post(api + "/settings/chatNotifications/(\\d+)/(enable|disable)", this::setSetting);
        put(api + "/chats/([^/]+)", this::putChat);
        get(api + "/chats", x -> x.sendJson(chats()));
    }

    private synchronized Map<String, Integer> counts() {
        final Map<String, Integer> result = new LinkedHashMap<>();
        result.put("chats", _chats.size());
        result.put("participants", _chats.values().stream().mapToInt(c -> c.participants().size()).sum());
        return result;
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
        final Chat chat = new Chat(x.group(1), body.path("name").asText(x.group(1)), participants);
        synchronized (this) {
            _chats.put(chat.id(), chat);
        }
        x.sendJson(chat);
    }
}
