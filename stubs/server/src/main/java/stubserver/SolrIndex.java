// Stand-in server plumbing: writes the items of the drive, wiki, chat and news stand-ins into the search index (Solr).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The index is the Solr server of the setting stubs.solr (the one bin/services.sh starts). As the platform's
 * applications write into the program's core, the stand-ins write each item into every core of that server: the
 * program's ("toro") and the tests' own ("toro_test") both hold them. A document has the fields the program's search
 * reads (id "TYPE,raw id", type, name, ...) and the application's just_app_id. One that names its "parent" item (the
 * folder of a group, a wiki, a channel) lies in it: it gets direct_parent_ids, parent_ids and parent_name, and whoever
 * may see the parent may see it (visible_for_roles and visible_for_persons of the parent's document in that core; for
 * a parent the index does not hold, such as a tenant, the roles the permission service lets read it).
 */
final class SolrIndex {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final String _solr;
    private final String _permission;

    SolrIndex(final String solr, final String permission) {
        _solr = solr;
        _permission = permission;
    }

    /** A document of an item: its id "TYPE,id", type and name, and the parent it lies in (null: none). */
    static Map<String, Object> doc(final String type, final String id, final String name, final String parent) {
        final Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("id", type + "," + id);
        doc.put("type", type);
        doc.put("name", name);
        if (parent != null) {
            doc.put("parent", parent);
        }
        return doc;
    }

    /** Adds the application's documents, or replaces those of the same id. */
    void add(final String app, final List<Map<String, Object>> docs) {
        update(app, null, docs);
    }

    /** Rebuilds the application's part of the index for the types: its documents of them become the given ones. */
    void replace(final String app, final List<String> types, final List<Map<String, Object>> docs) {
        update(app, types, docs);
    }

    void delete(final Collection<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        try {
            for (final String core : cores()) {
                call(core + "/update?commit=true", Map.of("delete", ids));
            }
        } catch (final IOException | RuntimeException e) {
            StubServer.log("index: " + ids + " not deleted: " + e);
        }
    }

    private void update(final String app, final List<String> types, final List<Map<String, Object>> docs) {
        try {
            for (final String core : cores()) {
                final Map<String, Map<String, Object>> written = new HashMap<>();
                final List<Map<String, Object>> batch = new ArrayList<>();
                for (final Map<String, Object> doc : docs) {
                    final Map<String, Object> d = new LinkedHashMap<>(doc);
                    d.put("just_app_id", app);
                    final Object parent = d.remove("parent");
                    if (parent != null) {
                        inherit(core, d, parent.toString(), written);
                    }
                    written.put(d.get("id").toString(), d);
                    batch.add(d);
                }
                if (types != null) {
                    call(core + "/update?commit=" + batch.isEmpty(), Map.of("delete", Map.of("query",
                            "just_app_id:" + app + " AND type:(" + String.join(" OR ", types) + ")")));
                }
                if (!batch.isEmpty()) {
                    call(core + "/update?commit=true", batch);
                }
            }
        } catch (final IOException | RuntimeException e) {
            StubServer.log("index: documents of " + app + " not written: " + e);
        }
    }

    /**
     * Puts the document into its parent, a document of this batch or of the core. While the program rebuilds its
     * part of the index, the parent may be missing there: a document the core holds keeps its place then.
     */
    @SuppressWarnings("unchecked")
    private void inherit(final String core, final Map<String, Object> doc, final String parentId,
            final Map<String, Map<String, Object>> batch) throws IOException {
        final Map<String, Object> parent = batch.containsKey(parentId) ? batch.get(parentId) : indexed(core, parentId);
        final Map<String, Object> earlier = parent == null ? indexed(core, doc.get("id").toString()) : null;
        doc.put("direct_parent_ids", List.of(parentId));
        if (parent != null) {
            final List<Object> parents = new ArrayList<>(List.of(parentId));
            parents.addAll((Collection<Object>) parent.getOrDefault("parent_ids", List.of()));
            doc.put("parent_ids", parents);
            doc.put("parent_name", parent.get("name"));
            doc.put("visible_for_roles", parent.get("visible_for_roles"));
            doc.put("visible_for_persons", parent.get("visible_for_persons"));
        } else if (earlier != null) {
            for (final String field : List.of("parent_ids", "parent_name", "visible_for_roles", "visible_for_persons")) {
                doc.put(field, earlier.get(field));
            }
        } else {
            doc.put("parent_ids", List.of(parentId));
            doc.put("visible_for_roles", call(_permission + "/visibility", List.of(parentId)).path(parentId));
        }
    }

    /** The document of the id in the core, null if it holds none. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> indexed(final String core, final String id) throws IOException {
        final JsonNode doc = call(core + "/get?wt=json&id=" + Exchange.encode(id), null).path("doc");
        return doc.isObject() ? Exchange.JSON.convertValue(doc, Map.class) : null;
    }

    private List<String> cores() throws IOException {
        final List<String> result = new ArrayList<>();
        call(_solr + "/admin/cores?action=STATUS&indexInfo=false&wt=json", null).path("status").fieldNames()
                .forEachRemaining(core -> result.add(_solr + "/" + core));
        return result;
    }

    private static JsonNode call(final String url, final Object body) throws IOException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        if (body != null) {
            request.header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(Exchange.JSON.writeValueAsBytes(body)));
        }
        final HttpResponse<byte[]> response;
        try {
            response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        if (response.statusCode() >= 300) {
            throw new IOException(url + " answered " + response.statusCode() + ": " + new String(response.body()));
        }
        return Exchange.JSON.readTree(response.body());
    }
}
