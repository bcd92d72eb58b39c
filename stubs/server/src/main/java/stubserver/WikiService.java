// Stand-in for the wiki service (just-wiki internal API, /wiki): holds wikis with their chapters and articles, in memory.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wikis are put here (PUT /wiki/internal/wikis/{id} with name, parentId, the item the wiki belongs to, e.g. ENTITY,3 or
 * TENANT,&lt;uuid&gt;, and chapters, each with id, name and articles, each with id, name and content; an article may
 * be only its name, missing ids are made from the wiki's) and deleted (DELETE /wiki/internal/wikis|chapters|articles/{id}).
 * The program asks for their names and triggers permission publishing; the wikis, chapters and articles are in the
 * search index, which the reindex calls rebuild.
 */
final class WikiService extends Service {

    private static final List<String> TYPES = List.of("WIKI_WIKI", "WIKI_CHAPTER", "WIKI_ARTICLE");

    private record Article(String id, String name, String content) {
    }

    private record Chapter(String id, String name, List<Article> articles) {
    }

    private record Wiki(String id, String name, String parentId, List<Chapter> chapters) {
        int articles() {
            return chapters.stream().mapToInt(c -> c.articles().size()).sum();
        }
    }

    private final SolrIndex _index;
    private final Map<String, Wiki> _wikis = new LinkedHashMap<>();

    WikiService(final SolrIndex index) {
        super("/wiki");
        _index = index;
        final String api = "/internal";
        get(api + "/monitoring/health", x -> health(x, counts()));
        post(api + "/publish/permissions", x -> accepted(x, "publish/permissions", Map.of("wikisPublished", counts().get("wikis"))));
        post(api + "/search/reindexAll", x -> accepted(x, "search/reindexAll", reindex(TYPES)));
        post(api + "/search/reindexWikis", x -> accepted(x, "search/reindexWikis", reindex(List.of("WIKI_WIKI"))));
        post(api + "/search/reindexChapters", x -> accepted(x, "search/reindexChapters", reindex(List.of("WIKI_CHAPTER"))));
        post(api + "/search/reindexArticles", x -> accepted(x, "search/reindexArticles", reindex(List.of("WIKI_ARTICLE"))));
        post(api + "/wikiNamesByIds", this::namesByIds);
        put(api + "/wikis/([^/]+)", this::putWiki);
        delete(api + "/(wikis|chapters|articles)/([^/]+)", this::delete);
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

    /** Rebuilds the index documents of the types; answers the counts of what the service holds. */
    private synchronized Map<String, Integer> reindex(final List<String> types) {
        final List<Map<String, Object>> docs = new ArrayList<>();
        _wikis.values().forEach(w -> indexed(w).stream().filter(d -> types.contains(d.get("type"))).forEach(docs::add));
        _index.replace("WIKI", types, docs);
        return counts();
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
        final List<Chapter> chapters = new ArrayList<>();
        for (final JsonNode chapter : body.path("chapters")) {
            final String chapterId = chapter.path("id").asText(id + "." + (chapters.size() + 1));
            final List<Article> articles = new ArrayList<>();
            for (final JsonNode a : chapter.path("articles")) {
                articles.add(new Article(a.path("id").asText(chapterId + "." + (articles.size() + 1)),
                        a.isTextual() ? a.asText() : a.path("name").asText(), a.path("content").asText("")));
            }
            chapters.add(new Chapter(chapterId, chapter.path("name").asText("Chapter " + (chapters.size() + 1)), articles));
        }
        final Wiki wiki = new Wiki(id, body.path("name").asText(id), body.path("parentId").asText(null), chapters);
        synchronized (this) {
            store(id, wiki);
        }
        x.sendJson(wiki);
    }

    /** Deletes a wiki, or a chapter or an article of one. */
    private void delete(final Exchange x) throws IOException {
        final String kind = x.group(1);
        final String id = untyped(x.group(2));
        synchronized (this) {
            for (final Wiki wiki : wikis()) {
                final List<Chapter> chapters = new ArrayList<>();
                wiki.chapters().stream().filter(c -> !(kind.equals("chapters") && c.id().equals(id))).forEach(c -> chapters.add(new Chapter(
                        c.id(), c.name(), c.articles().stream().filter(a -> !(kind.equals("articles") && a.id().equals(id))).toList())));
                final Wiki left = kind.equals("wikis") && wiki.id().equals(id) ? null : new Wiki(wiki.id(), wiki.name(), wiki.parentId(), chapters);
                if (!wiki.equals(left)) {
                    store(wiki.id(), left);
                    x.sendJson(Map.of("id", id, "deleted", true));
                    return;
                }
            }
        }
        throw new Exchange.Fail(404, "No " + kind + " " + id);
    }

    /** Holds the wiki (null: none) under the id, and brings the index up to it. */
    private void store(final String id, final Wiki wiki) {
        final Wiki old = wiki != null ? _wikis.put(id, wiki) : _wikis.remove(id);
        final List<Map<String, Object>> docs = wiki != null ? indexed(wiki) : List.of();
        final Set<Object> gone = new HashSet<>();
        if (old != null) {
            indexed(old).forEach(d -> gone.add(d.get("id")));
        }
        docs.forEach(d -> gone.remove(d.get("id")));
        _index.delete(gone.stream().map(Object::toString).toList());
        _index.add("WIKI", docs);
    }

    /** The search index documents of the wiki, its chapters and their articles, each in the one before. */
    private static List<Map<String, Object>> indexed(final Wiki wiki) {
        final List<Map<String, Object>> docs = new ArrayList<>();
        docs.add(SolrIndex.doc("WIKI_WIKI", wiki.id(), wiki.name(), wiki.parentId()));
        for (final Chapter chapter : wiki.chapters()) {
            docs.add(SolrIndex.doc("WIKI_CHAPTER", chapter.id(), chapter.name(), "WIKI_WIKI," + wiki.id()));
            for (final Article article : chapter.articles()) {
                final Map<String, Object> doc = SolrIndex.doc("WIKI_ARTICLE", article.id(), article.name(), "WIKI_CHAPTER," + chapter.id());
                doc.put("content", article.content());
                docs.add(doc);
            }
        }
        return docs;
    }
}
