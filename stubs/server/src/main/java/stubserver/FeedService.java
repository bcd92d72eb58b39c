// Stand-ins for the feeds of federated search (/opensearch, /sharepoint, /confluence): RSS result feeds built from the query.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * A search source answers an RSS 2.0 feed for a query: its hits are made from the query (a few a
 * term, each about one of the terms), paged by start index and count; every hit links to a page
 * of the source (GET {prefix}/page/{n}?q=..) that shows the query's terms.
 */
abstract class FeedService extends Service {

    private static final int MAX_HITS = 40;

    private final String _sourceName;
    private final String[] _kinds;

    FeedService(final String prefix, final String sourceName, final String... kinds) {
        super(prefix);
        _sourceName = sourceName;
        _kinds = kinds;
        get("/page/(\\d+)", this::page);
    }

    record Hit(int number, String title, String link, String description) {
    }

    static List<String> terms(final String query) {
        final LinkedHashSet<String> terms = new LinkedHashSet<>();
        for (final String term : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!term.isEmpty()) {
                terms.add(term);
            }
        }
        return new ArrayList<>(terms);
    }

    /** How many hits the query has: four a term, and some more by the length of the terms. */
    static int total(final List<String> terms) {
        return terms.isEmpty() ? 0 : Math.min(MAX_HITS, 4 * terms.size() + terms.stream().mapToInt(String::length).sum() % 5);
    }

    /** The hits from start (0-based) on, at most count. */
    final List<Hit> hits(final Exchange x, final String query, final int start, final int count, final String context) {
        final List<String> terms = terms(query);
        final List<Hit> hits = new ArrayList<>();
        for (int k = Math.max(0, start); k < Math.min(total(terms), start + Math.max(0, count)); k++) {
            final String term = terms.get(k % terms.size());
            final String kind = _kinds[k % _kinds.length];
            final String title = capitalize(term) + " - " + kind + " " + (k + 1);
            final String link = link(x, k + 1, query, term);
            final String description = (("aeiou".indexOf(kind.toLowerCase(Locale.ROOT).charAt(0)) >= 0) ? "An " : "A ") + kind.toLowerCase(Locale.ROOT) + " " + context + " about <b>" + term + "</b>, matching \""
                    + query.trim() + "\" (" + (k + 1) + " of " + total(terms) + ").";
            hits.add(new Hit(k + 1, title, link, description));
        }
        return hits;
    }

    String link(final Exchange x, final int number, final String query, final String term) {
        return x.base() + prefix() + "/page/" + number + "?q=" + Exchange.encode(query);
    }

    final String rss(final Exchange x, final String query, final String description, final List<Hit> hits, final int total, final int start,
            final int count) {
        final String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
        final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        b.append("<rss version=\"2.0\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\"><channel>");
        b.append("<title>").append(Exchange.escapeXml(_sourceName + ": " + query)).append("</title>");
        b.append("<link>").append(Exchange.escapeXml(x.base() + x.path() + (x.rawQuery() != null ? "?" + x.rawQuery() : ""))).append("</link>");
        b.append("<description>").append(Exchange.escapeXml(description)).append("</description>");
        b.append("<pubDate>").append(date).append("</pubDate>");
        b.append("<opensearch:totalResults>").append(total).append("</opensearch:totalResults>");
        b.append("<opensearch:startIndex>").append(start).append("</opensearch:startIndex>");
        b.append("<opensearch:itemsPerPage>").append(count).append("</opensearch:itemsPerPage>");
        b.append("<opensearch:Query role=\"request\" searchTerms=\"").append(Exchange.escapeXml(query)).append("\"/>");
        for (final Hit hit : hits) {
            b.append("<item><title>").append(Exchange.escapeXml(hit.title())).append("</title>");
            b.append("<link>").append(Exchange.escapeXml(hit.link())).append("</link>");
            b.append("<guid isPermaLink=\"true\">").append(Exchange.escapeXml(hit.link())).append("</guid>");
            b.append("<description>").append(Exchange.escapeXml(hit.description())).append("</description>");
            b.append("<pubDate>").append(date).append("</pubDate></item>");
        }
        return b.append("</channel></rss>").toString();
    }

    private void page(final Exchange x) throws IOException {
        final String query = x.query("q") != null ? x.query("q") : "";
        final List<String> terms = terms(query);
        final int number = Integer.parseInt(x.group(1));
        if (number < 1 || number > total(terms)) {
            throw new Exchange.Fail(404, "No page " + number + " for \"" + query + "\"");
        }
        final String term = terms.get((number - 1) % terms.size());
        x.sendHtml("<!DOCTYPE html><html><head><title>" + Exchange.escapeXml(capitalize(term) + " - " + _sourceName) + "</title></head><body><h1>"
                + Exchange.escapeXml(capitalize(term)) + "</h1><p>Page " + number + " of " + Exchange.escapeXml(_sourceName) + ", found for &quot;"
                + Exchange.escapeXml(query) + "&quot;.</p></body></html>");
    }

    static int number(final String value, final int fallback) {
        try {
            return value == null || value.isBlank() ? fallback : Integer.parseInt(value.trim());
        } catch (final NumberFormatException e) {
            return fallback;
        }
    }

    static String capitalize(final String s) {
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    /**
     * An OpenSearch source: GET /opensearch/search?q={searchTerms}&count={count}&startIndex={startIndex}&startPage={startPage};
     * its description document is GET /opensearch/description.xml.
     */
    static final class OpenSearch extends FeedService {
        OpenSearch() {
            super("/opensearch", "OpenSearch", "Article", "Page", "Note");
            get("/search", x -> {
                final String query = x.query("q") != null ? x.query("q") : "";
                final int count = number(x.query("count"), 10);
                final int start = number(x.query("startIndex"), 0);
                final int total = total(terms(query));
                x.sendXml("application/rss+xml", rss(x, query, "Search results for " + query, hits(x, query, start, count, "of the intranet"),
                        total, start, count));
            });
            get("/description.xml", x -> x.sendXml("application/opensearchdescription+xml",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">"
                            + "<ShortName>OpenSearch stand-in</ShortName><Description>Results made from the query</Description>"
                            + "<Url type=\"application/rss+xml\" template=\"" + Exchange.escapeXml(x.base() + prefix()
                            + "/search?q={searchTerms}&count={count}&startIndex={startIndex}&startPage={startPage}") + "\"/>"
                            + "</OpenSearchDescription>"));
        }
    }

    /**
     * A SharePoint search RSS: GET /sharepoint/_layouts/srchrss.aspx?k={searchTerms}&start={startIndex}&count={count};
     * hits link to documents under /sharepoint/sites/intranet/Shared Documents.
     */
    static final class SharePoint extends FeedService {
        SharePoint() {
            super("/sharepoint", "SharePoint", "Document", "Presentation", "List item", "Site page");
            get("/_layouts/srchrss.aspx", x -> {
                final String query = x.query("k") != null ? x.query("k") : "";
                final int count = number(x.query("count"), 10);
                final int start = number(x.query("start"), 0);
                x.sendXml("application/rss+xml", rss(x, query, "SharePoint search results for " + query,
                        hits(x, query, start, count, "in the site Intranet"), total(terms(query)), start, count));
            });
            get("/sites/intranet/Shared%20Documents/([^/]+)", x -> x.sendHtml("<!DOCTYPE html><html><body><h1>"
                    + Exchange.escapeXml(x.group(1)) + "</h1></body></html>"));
        }

        @Override
        String link(final Exchange x, final int number, final String query, final String term) {
            return x.base() + prefix() + "/sites/intranet/Shared%20Documents/" + Exchange.encode(capitalize(term)).replace("+", "%20") + "-"
                    + number + ".docx";
        }
    }

    /**
     * A Confluence OpenSearch feed: GET /confluence/plugins/servlet/opensearch?query={searchTerms}&count={count}
     * [&impersonation=true&user=..]; it asks for basic credentials (any user, answered as that user)
     * and tells the number of hits in the feed description ("... returned N matching results").
     */
    static final class Confluence extends FeedService {
        Confluence() {
            super("/confluence", "Confluence", "Page", "Blog post", "Attachment");
            get("/plugins/servlet/opensearch", x -> {
                final String user = basicUser(x);
                final String query = x.query("query") != null ? x.query("query") : "";
                final int count = number(x.query("count"), 10);
                final int start = number(x.query("startIndex"), 0);
                final String onBehalf = "true".equals(x.query("impersonation")) && x.query("user") != null && !x.query("user").isEmpty()
                        ? x.query("user") : user;
                final int total = total(terms(query));
                x.sendXml("application/rss+xml", rss(x, query, "Search for '" + query + "' as " + onBehalf + " returned " + total
                        + " matching results", hits(x, query, start, count, "in the space of " + onBehalf), total, start, count));
            });
        }

        private static String basicUser(final Exchange x) {
            final String authorization = x.header("Authorization");
            if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
                final String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                final int colon = decoded.indexOf(':');
                // Any user name followed by a colon passes, whatever the password, unlike
                // Confluence, which checks the credentials; an empty user name (colon at 0) or a
                // header without a colon falls through to the 401.
                if (colon > 0) {
                    return decoded.substring(0, colon);
                }
            }
            x.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
            throw new Exchange.Fail(401, "Confluence wants credentials");
        }
    }
}
