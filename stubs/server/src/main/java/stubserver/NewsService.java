// Stand-in for the news service (just-news internal API, /news): version, health and the jobs the program triggers.
package stubserver;

import java.util.Map;

/**
 * Republishing the news permissions and the mentions migration are recorded as jobs; each reports
 * the how-manieth run it is.
 */
final class NewsService extends Service {

    NewsService() {
        super("/news");
        final String api = "/internal";
        get(api + "/monitoring/health", x -> health(x, Map.of()));
        get(api + "/version", x -> x.sendText(200, version()));
        post(api + "/publish/permissions", x -> accepted(x, "publish/permissions", Map.of("run", jobCount("publish/permissions") + 1)));
        post(api + "/migration/mentions", x -> accepted(x, "migration/mentions", Map.of("run", jobCount("migration/mentions") + 1)));
    }
}
