// Stand-in server: starts the stand-ins of the platform's other services and of outside services on 127.0.0.1:8090.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Serves every stand-in under its path prefix. Settings (system properties): stubs.host
 * (127.0.0.1), stubs.port (8090), stubs.kafka (127.0.0.1:9092), stubs.version (the version the
 * services report, justconnect.version of the program), stubs.program (the program's address, for
 * the auth service's calls to it, http://127.0.0.1:8080/toro), stubs.thumbor.key (the Thumbor
 * signing key, none: unsigned "unsafe" addresses), stubs.solr (the Solr server of the search index
 * that the drive, wiki, chat and news stand-ins write into, http://127.0.0.1:8983/solr).
 */
public final class StubServer {

    private StubServer() {
    }

    public static void main(final String[] args) throws Exception {
        final String host = System.getProperty("stubs.host", "127.0.0.1");
        final int port = Integer.getInteger("stubs.port", 8090);
        final Kafka kafka = new Kafka(System.getProperty("stubs.kafka", "127.0.0.1:9092"));
        final String program = System.getProperty("stubs.program", "http://127.0.0.1:8080/toro");
        final SolrIndex index = new SolrIndex(System.getProperty("stubs.solr", "http://127.0.0.1:8983/solr"),
                "http://" + host + ":" + port + "/permission");

        final List<Service> services = List.of(
                new DriveService(kafka, index),
                new PeopleService(kafka),
                new WikiService(index),
                new ChatService(index),
                new SearchService(),
                new AuthService(program),
                new PermissionService(kafka),
                new ImportService(),
                new NewsService(index),
                new AdminService(kafka),
                new NotificationService(kafka),
                new GatewayService(),
                new DeeplService(),
                new ThumborService(System.getProperty("stubs.thumbor.key", "")),
                new FeedService.OpenSearch(),
                new FeedService.SharePoint(),
                new FeedService.Confluence(),
                new AdfsService(),
                new FrontendService(program));

        final HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 64);
        for (final Service service : services) {
            server.createContext(service.prefix() + "/", service);
        }
        // several threads: the Thumbor stand-in fetches its images from the drive stand-in of this server
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        kafka.start();
        log("stand-in server on http://" + host + ":" + port + " for " + services.stream().map(Service::prefix).toList());
    }

    static void log(final String message) {
        System.out.println(LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + message);
    }
}
