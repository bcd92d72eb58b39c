// Stand-in for the wiki service (just-wiki internal API, /wiki): holds wikis with their chapters and articles, in memory.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wikis are put here (PUT /wiki/internal/wikis/{id} with name and chapters, each with a name and
 * its article names); the program asks for their names and triggers permission publishing and
 * reindexing, which report what they went over.
 */
final class WikiService extends Service {

    private record Wiki(String id, String name, Map<String, List<String>> chapters) {
        int articles() {
            return chapters.values().stream().mapToInt(List::size).sum();
        }
    }

    private final Map<String, Wiki> _wikis = new LinkedHashMap<>();

    WikiService() {
        super("/wiki");
        final String api = "/internal";
        get(api + "/monitoring/health", x -> health(x, counts()));
        post(api + "/publish/permissions", x -> accepted(x, "publish/permissions", Map.of("wikisPublished", counts().get("wikis"))));
        post(api + "/search/reindexAll", x -> accepted(x, "search/reindexAll", counts()));
        post(api + "/search/reindexWikis", x -> accepted(x, "search/reindexWikis", Map.of("wikis", counts().get("wikis"))));
        post(api + "/search/reindexChapters", x -> accepted(x, "search/reindexChapters", Map.of("chapters", counts().get("chapters"))));
        post(api + "/search/reindexArticles", x -> accepted(x, "search/reindexArticles", Map.of("articles", counts().get("articles"))));
        post(api + "/wikiNamesByIds", this::namesByIds);
        put(api + "/wikis/([^/]+)", this::putWiki);
        get(api + "/wikis", x -> x.sendJson(wikis()));
    }

    private synchronized Map<String, Integer> counts() {
        final Map<String, Integer> result = new LinkedHashMap<>();
        result.put("wikis", _wikis.size());
        result.put("chapters", _wikis.values().stream().mapToInt(w -> w.chapters().size()).sum());
        result.put("articles", _wikis.values().stream().mapToInt(Wiki::articles).sum());
        return result;
    }

    private synchronized List<Wiki> wikis() {
        return new ArrayList<>(_wikis.values());
    }

    /** The names of the known wikis among the asked ids, keyed by their typed id (WIKI,<id>); unknown ids are left out. */
    private void namesByIds(final Exchange x) throws IOException {
        final Map<String, String> result = new LinkedHashMap<>();
        synchronized (this) {
            for (final JsonNode id : x.json()) {
                final Wiki wiki = _wikis.get(untyped(id.asText()));
                if (wiki != null) {
                    result.put("WIKI," + wiki.id(), wiki.name());
                }
            }
        }
        x.sendJson(result);
    }

    private void putWiki(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final String id = untyped(x.group(1));
        final Map<String, List<String>> chapters = new LinkedHashMap<>();
        for (final JsonNode chapter : body.path("chapters")) {
            final List<String> articles = new ArrayList<>();
            chapter.path("articles").forEach(a -> articles.add(a.asText()));
            chapters.put(chapter.path("name").asText("Chapter " + (chapters.size() + 1)), articles);
        }
        final Wiki wiki = new Wiki(id, body.path("name").asText(id), chapters);
        synchronized (this) {
            _wikis.put(id, wiki);
        }
        x.sendJson(wiki);
    }
}
