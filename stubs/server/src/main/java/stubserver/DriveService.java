// Stand-in for the drive service (just-drive internal API, /drive): stores uploaded files per item with their change history, in memory.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The drive keeps the files of items (entities, workstream messages, profiles): every upload,
 * replacement, deletion, move of temporary files and restore is a change of the item's folder
 * with a folder version; each change is published to just.drive.changes as the drive service does,
 * and an older change can be restored. Files are served for download under
 * /drive/internal/file/{id}/download and /drive/file/{id}/download (the address Thumbor fetches).
 * The files are in the search index as documents of the folders of their items; reindexMetadata rebuilds them.
 */
final class DriveService extends Service {

    static final String CHANGES_TOPIC = "just.drive.changes";
    /** The documents as the program indexes them (DriveDocumentItemConsumer); key document id, no value when deleted. */
    static final String DOCUMENTS_TOPIC = "just.drive.documents";
    private static final Duration TEMP_FILE_LIFETIME = Duration.ofHours(1);

    private record TempFile(UUID id, String ownerId, String fileName, String contentType, byte[] content, Instant created) {
    }

    private record Revision(int number, String name, String contentType, byte[] content, String personId, Instant at) {
    }

    private static final class Document {
        final String _id;
        final String _itemId;
        final String _ownerId;
        final List<Revision> _revisions = new ArrayList<>();
        boolean _deleted;

        Document(final String id, final String itemId, final String ownerId) {
            _id = id;
            _itemId = itemId;
            _ownerId = ownerId;
        }

        Revision current() {
            return _revisions.get(_revisions.size() - 1);
        }
    }

    private record Trigger(String documentId, String type, int version, String name) {
    }

    /** A change of a folder; the folder's files after it are kept to restore it. */
    private record Change(String id, String itemId, int version, String personId, String purpose, Instant at,
            List<Trigger> triggers, Map<String, Revision> folderAfter) {
    }

    private final Kafka _kafka;
    private final SolrIndex _index;
    private final Map<UUID, TempFile> _tempFiles = new HashMap<>();
    private final Map<String, Document> _documents = new LinkedHashMap<>();
    private final Map<String, Change> _changes = new LinkedHashMap<>();
    private final Map<String, Integer> _folderVersions = new HashMap<>();
    private final Map<String, Boolean> _publicLinks = new HashMap<>();

    DriveService(final Kafka kafka, final SolrIndex index) {
        super("/drive");
        _kafka = kafka;
        _index = index;
        final String api = "/internal";
        get(api + "/status", x -> x.sendJson(Map.of("status", "UP", "documents", liveDocuments(), "tempFiles", tempFileCount())));
        get(api + "/monitoring/health", x -> health(x, Map.of("documents", liveDocuments(), "changes", changeCount())));
        post(api + "/reindexMetadata", x -> accepted(x, "reindexMetadata", Map.of("documentsReindexed", reindex())));
        post(api + "/publishChanges", x -> accepted(x, "publishChanges", Map.of("changesPublished", publishAllChanges())));
        post(api + "/publishDocuments", x -> accepted(x, "publishDocuments", Map.of("documentsPublished", publishAllDocuments())));
        post(api + "/publishDrivePermissions", x -> accepted(x, "publishDrivePermissions", Map.of("foldersPublished", folderCount())));
        post(api + "/runDriveHistoryCompactionJob", x -> accepted(x, "runDriveHistoryCompactionJob", compact()));
        post(api + "/restoreDriveChange", this::restore);
        post(api + "/tmp/upload", this::uploadTemp);
        post(api + "/tmp/move", this::moveTemp);
        post(api + "/item/([^/]+)", x -> upload(x, false));
        post(api + "/item/([^/]+)/replace", x -> upload(x, true));
        delete(api + "/file/([^/]+)/delete", this::deleteFile);
        get(api + "/file/([^/]+)", this::describe);
        get(api + "/changes", this::listChanges);
        patch(api + "/settings/([^/]+)/publicLinks/(true|false)", this::setPublicLinks);
        get(api + "/settings/([^/]+)/publicLinks", x -> x.sendJson(publicLinks(x.group(1))));
        get(api + "/file/([^/]+)/download", this::download);
        get("/file/([^/]+)/download", this::download);
    }

    private synchronized long liveDocuments() {
        return _documents.values().stream().filter(d -> !d._deleted).count();
    }

    /** Sends every document (the deleted ones as deleted) to just.drive.documents; answers how many live ones. */
    private synchronized long publishAllDocuments() {
        _documents.values().forEach(this::publishDocument);
        return liveDocuments();
    }

    private synchronized int reindex() {
        final List<Map<String, Object>> docs = _documents.values().stream().filter(d -> !d._deleted).map(DriveService::indexed).toList();
        _index.replace("DRIVE", List.of("DRIVE_DOCUMENT"), docs);
        return docs.size();
    }

    private synchronized int tempFileCount() {
        return _tempFiles.size();
    }

    private synchronized int changeCount() {
        return _changes.size();
    }

    private synchronized int folderCount() {
        return _folderVersions.size();
    }

    private synchronized int publishAllChanges() {
        _changes.values().forEach(this::publish);
        return _changes.size();
    }

    private void uploadTemp(final Exchange x) throws IOException {
        final Multipart form = x.multipart();
        final String owner = requireOwner(form.field("ownerId"));
        final List<Map<String, Object>> result = new ArrayList<>();
        synchronized (this) {
            for (final Multipart.Part file : form.parts("files")) {
                final TempFile temp = new TempFile(UUID.randomUUID(), owner, fileName(file), contentType(file), file.content(), Instant.now());
                _tempFiles.put(temp.id(), temp);
                final Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", temp.id().toString());
                json.put("fileName", temp.fileName());
                json.put("contentType", temp.contentType());
                json.put("size", temp.content().length);
                result.add(json);
            }
        }
        x.sendJson(result);
    }

    private void moveTemp(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final String target = text(body, "targetItemId");
        final String owner = requireOwner(text(body, "ownerId"));
        final Map<String, Object> result = new LinkedHashMap<>();
        synchronized (this) {
            final List<TempFile> moved = new ArrayList<>();
            for (final JsonNode id : body.path("tempFileIds")) {
                final TempFile temp = _tempFiles.get(UUID.fromString(id.asText()));
                if (temp == null) {
                    throw new Exchange.Fail(404, "No temporary file " + id.asText());
                }
                moved.add(temp);
            }
            final List<Trigger> triggers = new ArrayList<>();
            for (final TempFile temp : moved) {
                _tempFiles.remove(temp.id());
                final Document doc = new Document(UUID.randomUUID().toString(), target, owner);
                doc._revisions.add(new Revision(1, temp.fileName(), temp.contentType(), temp.content(), owner, Instant.now()));
                _documents.put(doc._id, doc);
                triggers.add(new Trigger(doc._id, "NEW_FILE", 1, temp.fileName()));
                result.put(temp.id().toString(), Map.of("id", doc._id));
            }
            record(target, owner, null, triggers);
        }
        x.sendJson(result);
    }

    private void upload(final Exchange x, final boolean replace) throws IOException {
        final String itemId = x.group(1);
        final Multipart form = x.multipart();
        final String owner = requireOwner(form.field("ownerId"));
        final Multipart.Part file = form.part("file");
        final String purpose = form.field("purpose");
        final String name = fileName(file);
        final Document doc;
        synchronized (this) {
            // a replacement takes the place of the item's file of the same name, else it is a new file
            final Document existing = replace ? _documents.values().stream()
                    .filter(d -> !d._deleted && d._itemId.equals(itemId) && d.current().name().equals(name))
                    .findFirst().orElse(null) : null;
            doc = existing != null ? existing : new Document(UUID.randomUUID().toString(), itemId, owner);
            _documents.put(doc._id, doc);
            final int number = doc._revisions.size() + 1;
            doc._revisions.add(new Revision(number, name, contentType(file), file.content(), owner, Instant.now()));
            record(itemId, owner, purpose, List.of(new Trigger(doc._id, "NEW_FILE", number, name)));
        }
        x.sendJson(Map.of("id", doc._id));
    }

    private void deleteFile(final Exchange x) throws IOException {
        final String user = x.query("deletingUser");
        synchronized (this) {
            final Document doc = _documents.get(x.group(1));
            if (doc == null || doc._deleted) {
                throw new Exchange.Fail(404, "No document " + x.group(1));
            }
            doc._deleted = true;
            record(doc._itemId, user != null ? user : doc._ownerId, null,
                    List.of(new Trigger(doc._id, "DELETED_FILE", doc._revisions.size(), doc.current().name())));
        }
        x.sendJson(Map.of("id", x.group(1), "deleted", true, "deletingUser", String.valueOf(user)));
    }

    private void restore(final Exchange x) throws IOException {
        final JsonNode body = x.json();
        final String changeId = text(body, "change");
        final String person = requireOwner(text(body, "person"));
        final String purpose = body.hasNonNull("purpose") ? body.get("purpose").asText() : null;
        final Change made;
        synchronized (this) {
            final Change old = _changes.get(changeId);
            if (old == null) {
                throw new Exchange.Fail(404, "No drive change " + changeId);
            }
            final Map<String, Revision> now = folder(old.itemId());
            final List<Trigger> triggers = new ArrayList<>();
            for (final Map.Entry<String, Revision> e : old.folderAfter().entrySet()) {
                final Document doc = _documents.get(e.getKey());
                if (now.get(e.getKey()) != e.getValue()) {
                    final Revision was = e.getValue();
                    final int number = doc._revisions.size() + 1;
                    doc._revisions.add(new Revision(number, was.name(), was.contentType(), was.content(), person, Instant.now()));
                    doc._deleted = false;
                    triggers.add(new Trigger(doc._id, "NEW_FILE", number, was.name()));
                }
            }
            for (final String docId : now.keySet()) {
                if (!old.folderAfter().containsKey(docId)) {
                    final Document doc = _documents.get(docId);
                    doc._deleted = true;
                    triggers.add(new Trigger(docId, "DELETED_FILE", doc._revisions.size(), doc.current().name()));
                }
            }
            made = record(old.itemId(), person, purpose, triggers);
        }
        x.sendJson(Map.of("changeId", made.id(), "version", made.version()));
    }

    private void describe(final Exchange x) throws IOException {
        final Map<String, Object> json = new LinkedHashMap<>();
        synchronized (this) {
            final Document doc = _documents.get(x.group(1));
            if (doc == null) {
                throw new Exchange.Fail(404, "No document " + x.group(1));
            }
            json.put("id", doc._id);
            json.put("itemId", doc._itemId);
            json.put("ownerId", doc._ownerId);
            json.put("deleted", doc._deleted);
            json.put("name", doc.current().name());
            json.put("contentType", doc.current().contentType());
            json.put("size", doc.current().content().length);
            json.put("revisions", doc._revisions.stream()
                    .map(r -> Map.of("number", r.number(), "name", r.name(), "size", r.content().length, "by", r.personId(), "at", r.at().toString()))
                    .toList());
        }
        x.sendJson(json);
    }

    private void listChanges(final Exchange x) throws IOException {
        final String item = x.query("item");
        final List<Map<String, Object>> result = new ArrayList<>();
        synchronized (this) {
            _changes.values().stream().filter(c -> item == null || c.itemId().equals(item)).forEach(c -> result.add(changeJson(c)));
        }
        x.sendJson(result);
    }

    private void download(final Exchange x) throws IOException {
        final Revision revision;
        synchronized (this) {
            final Document doc = _documents.get(x.group(1));
            if (doc == null || doc._deleted) {
                throw new Exchange.Fail(404, "No document " + x.group(1));
            }
            revision = doc.current();
        }
        final String disposition = "true".equals(x.query("inline")) ? "inline" : "attachment";
        x.setHeader("Content-Disposition", disposition + "; filename=\"" + revision.name().replaceAll("[\"\\\\\\r\\n]", "_")
                + "\"; filename*=UTF-8''" + Exchange.encode(revision.name()).replace("+", "%20"));
        x.setHeader("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(revision.at().atZone(java.time.ZoneOffset.UTC)));
        x.send(200, revision.contentType(), revision.content());
    }

    private void setPublicLinks(final Exchange x) throws IOException {
        synchronized (this) {
            _publicLinks.put(x.group(1), Boolean.parseBoolean(x.group(2)));
        }
        x.sendJson(publicLinks(x.group(1)));
    }

    private synchronized Map<String, Object> publicLinks(final String tenant) {
        return Map.of("tenantId", tenant, "publicLinksEnabled", _publicLinks.getOrDefault(tenant, false));
    }

    /**
     * Drops abandoned temporary files and the changes older than the history retention
     * (stubs.drive.historyDays, 30) except the last of every folder, and the file revisions no
     * remaining change or file still refers to.
     */
    private synchronized Map<String, Object> compact() {
        final Instant now = Instant.now();
        final int tempBefore = _tempFiles.size();
        _tempFiles.values().removeIf(t -> t.created().plus(TEMP_FILE_LIFETIME).isBefore(now));
        final Instant horizon = now.minus(Duration.ofDays(Long.getLong("stubs.drive.historyDays", 30)));
        final Map<String, Change> lastOfFolder = new HashMap<>();
        _changes.values().forEach(c -> lastOfFolder.put(c.itemId(), c));
        final int changesBefore = _changes.size();
        _changes.values().removeIf(c -> c.at().isBefore(horizon) && lastOfFolder.get(c.itemId()) != c);
        final Set<Revision> kept = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
        _changes.values().forEach(c -> kept.addAll(c.folderAfter().values()));
        int revisionsRemoved = 0;
        for (final Document doc : _documents.values()) {
            final Revision current = doc.current();
            final int before = doc._revisions.size();
            doc._revisions.removeIf(r -> r != current && !kept.contains(r));
            revisionsRemoved += before - doc._revisions.size();
        }
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put("temporaryFilesRemoved", tempBefore - _tempFiles.size());
        result.put("changesRemoved", changesBefore - _changes.size());
        result.put("revisionsRemoved", revisionsRemoved);
        return result;
    }

    /** The files of the folder now: document id to its current revision. */
    private Map<String, Revision> folder(final String itemId) {
        final Map<String, Revision> result = new LinkedHashMap<>();
        _documents.values().stream().filter(d -> !d._deleted && d._itemId.equals(itemId)).forEach(d -> result.put(d._id, d.current()));
        return result;
    }

    private Change record(final String itemId, final String personId, final String purpose, final List<Trigger> triggers) {
        final int version = _folderVersions.merge(itemId, 1, Integer::sum);
        final Change change = new Change(UUID.randomUUID().toString(), itemId, version, personId, purpose, Instant.now(),
                List.copyOf(triggers), folder(itemId));
        _changes.put(change.id(), change);
        publish(change);
        return change;
    }

    private void publish(final Change change) {
        try {
            _kafka.send(CHANGES_TOPIC, change.itemId(), Exchange.JSON.writeValueAsString(changeJson(change)));
        } catch (final IOException | RuntimeException e) {
            StubServer.log("drive: change " + change.id() + " not published: " + e);
        }
        final List<Document> docs = change.triggers().stream().map(Trigger::documentId).distinct().map(_documents::get).toList();
        docs.forEach(this::publishDocument);
        _index.add("DRIVE", docs.stream().filter(d -> !d._deleted).map(DriveService::indexed).toList());
        _index.delete(docs.stream().filter(d -> d._deleted).map(d -> "DRIVE_DOCUMENT," + d._id).toList());
    }

    /** The search index document of a live file: a file in the folder of its item. */
    private static Map<String, Object> indexed(final Document doc) {
        final Revision current = doc.current();
        final Map<String, Object> json = SolrIndex.doc("DRIVE_DOCUMENT", doc._id, current.name(), doc._itemId);
        json.put("modify_date", current.at().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString());
        json.put("drive_document_type", "FILE");
        json.put("drive_file_type", current.contentType());
        json.put("drive_file_size", current.content().length);
        return json;
    }

    /**
     * A live document goes out with its current revision in both copies (CURRENT and PUBLIC: the
     * stand-in keeps no separate published copy), a deleted one without a value.
     */
    private void publishDocument(final Document doc) {
        try {
            String value = null;
            if (!doc._deleted) {
                final Revision current = doc.current();
                final Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", doc._id);
                json.put("parentId", doc._itemId);
                json.put("name", current.name());
                json.put("fileSize", current.content().length);
                json.put("mimeType", current.contentType());
                json.put("changeDate", current.at().toString());
                json.put("ownerId", doc._ownerId);
                json.put("publicities", List.of("CURRENT", "PUBLIC"));
                value = Exchange.JSON.writeValueAsString(json);
            }
            _kafka.send(DOCUMENTS_TOPIC, doc._id, value);
        } catch (final IOException | RuntimeException e) {
            StubServer.log("drive: document " + doc._id + " not published: " + e);
        }
    }

    private static Map<String, Object> changeJson(final Change c) {
        final Map<String, Object> json = new LinkedHashMap<>();
        json.put("changeId", c.id());
        json.put("itemId", c.itemId());
        json.put("version", c.version());
        json.put("ownerId", c.personId());
        json.put("changeDate", c.at().toString());
        if (c.purpose() != null) {
            json.put("purpose", c.purpose());
        }
        json.put("triggers", c.triggers().stream().map(t -> {
            final Map<String, Object> trigger = new LinkedHashMap<>();
            trigger.put("documentId", t.documentId());
            trigger.put("type", t.type());
            trigger.put("version", t.version());
            trigger.put("name", t.name());
            trigger.put("changeDate", c.at().toString());
            trigger.put("ownerId", c.personId());
            return trigger;
        }).toList());
        return json;
    }

    private static String requireOwner(final String owner) {
        if (owner == null || owner.isBlank()) {
            throw new Exchange.Fail(400, "The owner (person id) is missing");
        }
        return owner.trim();
    }

    private static String text(final JsonNode body, final String field) {
        final JsonNode node = body.get(field);
        if (node == null || node.isNull()) {
            throw new Exchange.Fail(400, "'" + field + "' is missing");
        }
        return node.asText();
    }

    private static String fileName(final Multipart.Part file) {
        return file.fileName() != null && !file.fileName().isEmpty() ? file.fileName() : file.name();
    }

    private static String contentType(final Multipart.Part file) {
        if (file.contentType() != null && !file.contentType().startsWith("application/octet-stream")) {
            return file.contentType();
        }
        final String guessed = java.net.URLConnection.guessContentTypeFromName(fileName(file));
        return guessed != null ? guessed : "application/octet-stream";
    }
}
