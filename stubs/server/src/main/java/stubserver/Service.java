// Stand-in server plumbing: base of the stand-in services (routes under a path prefix, background jobs they record).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One stand-in service, served under its path prefix (e.g. /drive). Subclasses add their routes in
 * the constructor; a route's pattern is matched against the whole raw path.
 */
public abstract class Service implements HttpHandler {

    @FunctionalInterface
    public interface Action {
        void handle(Exchange exchange) throws Exception;
    }

    private record Route(String method, Pattern pattern, Action action) {
    }

    private final String _prefix;
    private final List<Route> _routes = new ArrayList<>();
    private final Map<Long, Map<String, Object>> _jobs = new ConcurrentHashMap<>();
    private final AtomicLong _jobIds = new AtomicLong();
    private final Instant _started = Instant.now();

    protected Service(final String prefix) {
        _prefix = prefix;
        get("/jobs/(\\d+)", x -> {
            final Map<String, Object> job = _jobs.get(Long.parseLong(x.group(1)));
            if (job == null) {
                throw new Exchange.Fail(404, "No job " + x.group(1));
            }
            x.sendJson(job);
        });
    }

    public String prefix() {
        return _prefix;
    }

    protected final void get(final String path, final Action action) {
        route("GET", path, action);
        route("HEAD", path, action);
    }

    protected final void post(final String path, final Action action) {
        route("POST", path, action);
    }

    protected final void put(final String path, final Action action) {
        route("PUT", path, action);
    }

    protected final void patch(final String path, final Action action) {
        route("PATCH", path, action);
    }

    protected final void delete(final String path, final Action action) {
        route("DELETE", path, action);
    }

    protected final void route(final String method, final String path, final Action action) {
        _routes.add(new Route(method, Pattern.compile(Pattern.quote(_prefix) + path), action));
    }

    @Override
    public void handle(final HttpExchange http) throws IOException {
        final Exchange x = new Exchange(http);
        boolean pathKnown = false;
        try {
            for (final Route route : _routes) {
                final Matcher m = route.pattern().matcher(x.path());
                if (m.matches()) {
                    pathKnown = true;
                    if (route.method().equals(x.method())) {
                        x.match(m);
                        route.action().handle(x);
                        StubServer.log(x.method() + " " + x.path() + " -> " + http.getResponseCode());
                        return;
                    }
                }
            }
            throw new Exchange.Fail(pathKnown ? 405 : 404, "No " + x.method() + " " + x.path() + " in the " + getClass().getSimpleName());
        } catch (final Exchange.Fail e) {
            StubServer.log(x.method() + " " + x.path() + " -> " + e._status + " " + e.getMessage());
            x.sendJson(e._status, Map.of("status", e._status, "error", e.getMessage()));
        } catch (final Exception e) {
            StubServer.log(x.method() + " " + x.path() + " -> 500 " + e);
            e.printStackTrace();
            x.sendJson(500, Map.of("status", 500, "error", String.valueOf(e)));
        } finally {
            http.close();
        }
    }

    /**
     * Records a job a caller triggered and answers 202 with the job (its Location is the job's address).
     */
    protected final void accepted(final Exchange x, final String job, final Map<String, ?> result) throws IOException {
        final long id = _jobIds.incrementAndGet();
        final Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", id);
        record.put("service", getClass().getSimpleName());
        record.put("job", job);
        record.put("requestedAt", Instant.now().toString());
        record.put("result", result);
        _jobs.put(id, record);
        x.setHeader("Location", x.base() + _prefix + "/jobs/" + id);
        x.sendJson(202, record);
    }

    /** How many jobs of the name were triggered so far. */
    protected final long jobCount(final String job) {
        return _jobs.values().stream().filter(j -> job.equals(j.get("job"))).count();
    }

    /** The health answer: UP, the service and what it holds. */
    protected final void health(final Exchange x, final Map<String, ?> holds) throws IOException {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "UP");
        body.put("service", getClass().getSimpleName());
        body.put("upSince", _started.toString());
        body.put("jobs", _jobs.size());
        body.putAll(holds);
        x.sendJson(body);
    }

    /**
     * The id in its typed string form, e.g. typed("TENANT", "0f..") gives "TENANT,0f..": ids are
     * taken with or without their type.
     */
    protected static String typed(final String type, final String id) {
        if (id == null || id.isBlank()) {
            throw new Exchange.Fail(400, "A " + type + " id is missing");
        }
        final String trimmed = id.trim();
        return trimmed.startsWith(type + ",") ? trimmed : type + "," + trimmed;
    }

    /** The id without its type, e.g. "12" of "PROFILE,12". */
    protected static String untyped(final String id) {
        final int comma = id.lastIndexOf(',');
        return comma < 0 ? id.trim() : id.substring(comma + 1).trim();
    }

    /** The version the platform's services report: the one the server was started with. */
    protected static String version() {
        return System.getProperty("stubs.version", "0.0.0");
    }
}
