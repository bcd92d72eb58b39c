// Stand-in for the news service (just-news internal API, /news): version, health, the jobs the program triggers, and
// news channels with their posts, in memory.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Republishing the news permissions and the mentions migration are recorded as jobs; each reports
 * the how-manieth run it is. Channels are put here (PUT /news/internal/channels/{id} with name and
 * parentId, the item whose members read it, e.g. TENANT,&lt;uuid&gt; or ENTITY,3), and so are posts
 * (PUT /news/internal/posts/{id} with channelId, title and text); DELETE of either deletes it, a
 * channel with its posts. They are in the search index, a post in its channel; republishing the
 * permissions rebuilds them there.
 */
final class NewsService extends Service {

    private record Channel(String id, String name, String parentId) {
    }

    private record Post(String id, String channelId, String title, String text) {
    }

    private final SolrIndex _index;
    private final Map<String, Channel> _channels = new LinkedHashMap<>();
    private final Map<String, Post> _posts = new LinkedHashMap<>();

    NewsService(final SolrIndex index) {
        super("/news");
        _index = index;
        final String api = "/internal";
        get(api + "/monitoring/health", x -> health(x, Map.of()));
        get(api + "/version", x -> x.sendText(200, version()));
        post(api + "/publish/permissions", x -> accepted(x, "publish/permissions", Map.of("run", jobCount("publish/permissions") + 1,
                "indexed", reindex())));
        post(api + "/migration/mentions", x -> accepted(x, "migration/mentions", Map.of("run", jobCount("migration/mentions") + 1)));
        put(api + "/channels/([^/]+)", this::putChannel);
        put(api + "/posts/([^/]+)", this::putPost);
        delete(api + "/(channels|posts)/([^/]+)", this::delete);
    }

    /** Rebuilds the channels and posts in the index; answers how many there are. */
    private synchronized int reindex() {
        final List<Map<String, Object>> docs = new ArrayList<>();
        _channels.values().forEach(c -> docs.add(indexed(c)));
        _posts.values().forEach(p -> docs.add(indexed(p)));
        _index.replace("NEWS", List.of("CHANNEL", "POST"), docs);
        return docs.size();
    }

    private void putChannel(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final Channel channel = new Channel(x.group(1), body.path("name").asText(x.group(1)), body.path("parentId").asText(null));
        synchronized (this) {
            _channels.put(channel.id(), channel);
            _index.add("NEWS", List.of(indexed(channel)));
        }
        x.sendJson(channel);
    }

    private void putPost(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final Post post = new Post(x.group(1), untyped(body.path("channelId").asText()), body.path("title").asText(), body.path("text").asText(""));
        synchronized (this) {
            if (!_channels.containsKey(post.channelId())) {
                throw new Exchange.Fail(404, "No channel " + post.channelId());
            }
            _posts.put(post.id(), post);
            _index.add("NEWS", List.of(indexed(post)));
        }
        x.sendJson(post);
    }

    private void delete(final Exchange x) throws IOException {
        final boolean channel = x.group(1).equals("channels");
        final String id = x.group(2);
        final List<String> deleted = new ArrayList<>();
        synchronized (this) {
            if ((channel ? _channels.remove(id) : _posts.remove(id)) != null) {
                deleted.add((channel ? "CHANNEL," : "POST,") + id);
            }
            if (channel) {
                _posts.values().removeIf(p -> p.channelId().equals(id) && deleted.add("POST," + p.id()));
            }
            if (deleted.isEmpty()) {
                throw new Exchange.Fail(404, "No " + x.group(1) + " " + id);
            }
            _index.delete(deleted);
        }
        x.sendJson(Map.of("deleted", deleted));
    }

    private static Map<String, Object> indexed(final Channel channel) {
        return SolrIndex.doc("CHANNEL", channel.id(), channel.name(), channel.parentId());
    }

    private static Map<String, Object> indexed(final Post post) {
        final Map<String, Object> doc = SolrIndex.doc("POST", post.id(), post.title(), "CHANNEL," + post.channelId());
        doc.put("content", post.text());
        return doc;
    }
}
