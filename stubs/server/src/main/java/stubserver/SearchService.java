// Stand-in for the search service ("next search", /search): its switch and the reindexing and learning to rank
// operations it is asked for, in memory.
package stubserver;

import java.io.IOException;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Whether the next search is on is set with PUT /search/internal/nextSearchEnabled (true|false;
 * at start the setting stubs.nextSearch, false). Reindexing records per search type when it was
 * last asked for, the learning to rank operations (train, reset, updateUpcomingFeatures) likewise per operation.
 */
final class SearchService extends Service {

    private volatile boolean _nextSearchEnabled = Boolean.getBoolean("stubs.nextSearch");
    private final Map<String, String> _reindexed = new LinkedHashMap<>();
    private final Map<String, String> _ltrTriggered = new LinkedHashMap<>();

    SearchService() {
        super("/search");
        final String api = "/internal";
        get(api + "/monitoring/health", x -> health(x, Map.of("nextSearchEnabled", _nextSearchEnabled, "typesReindexed", reindexed(),
                "ltrTriggered", ltrTriggered())));
        get(api + "/nextSearchEnabled", x -> x.sendJson(_nextSearchEnabled));
        put(api + "/nextSearchEnabled", this::setEnabled);
        get(api + "/version", x -> x.sendText(200, version()));
        post(api + "/reindexAll", x -> accepted(x, "reindexAll", reindex("ALL")));
        post(api + "/reindex/([^/]+)", x -> accepted(x, "reindex", reindex(x.group(1))));
        post(api + "/ltr/(train|reset|updateUpcomingFeatures)", x -> accepted(x, "ltr", ltr(x.group(1))));
    }

    private void setEnabled(final Exchange x) throws IOException {
        final String value = x.text().trim();
        if (!value.equals("true") && !value.equals("false")) {
            throw new Exchange.Fail(400, "true or false expected");
        }
        _nextSearchEnabled = Boolean.parseBoolean(value);
        x.sendJson(_nextSearchEnabled);
    }

    private synchronized Map<String, String> reindexed() {
        return new LinkedHashMap<>(_reindexed);
    }

    private synchronized Map<String, String> ltrTriggered() {
        return new LinkedHashMap<>(_ltrTriggered);
    }

    private synchronized Map<String, Object> ltr(final String operation) {
        final String previous = _ltrTriggered.put(operation, Instant.now().toString());
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put("operation", operation);
        result.put("previouslyTriggeredAt", previous);
        return result;
    }

    private synchronized Map<String, Object> reindex(final String type) {
        final String previous = _reindexed.put(type, Instant.now().toString());
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type);
        result.put("previouslyReindexedAt", previous);
        result.put("reindexedTypes", _reindexed.keySet());
        return result;
    }
}
