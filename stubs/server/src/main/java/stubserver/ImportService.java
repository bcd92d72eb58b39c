// Stand-in for the import service (just-import internal API, /import): answers the program's health check.
package stubserver;

import java.util.Map;

/**
 * The program only checks the import service's health; the answer counts the checks so far.
 */
final class ImportService extends Service {

    private final java.util.concurrent.atomic.AtomicLong _checks = new java.util.concurrent.atomic.AtomicLong();

    ImportService() {
        super("/import");
        get("/internal/monitoring/health", x -> health(x, Map.of("healthChecks", _checks.incrementAndGet())));
    }
}
