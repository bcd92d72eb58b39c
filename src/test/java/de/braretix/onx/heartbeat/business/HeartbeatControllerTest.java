/*
 * Starts the whole application on a random port with the test profile and checks over plain HTTP
 * what monitoring reads: the text and JSON heartbeat, the refusal of other HTTP methods, and the
 * platform version string.
 */
package de.braretix.onx.heartbeat.business;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;

/**
 * The monitoring asks the heartbeat (plain text and JSON) and the platform version.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class HeartbeatControllerTest {

    /**
     * Port the random-port server was bound to; each test builds its own TestBrowser on it.
     */
    @LocalServerPort
    private int _port;

    /**
     * Expected version comes from the same property the application is configured with, so no
     * version is hard-coded here.
     */
    @Value("${justconnect.version}")
    private String _version;

    @Test
    void heartbeatReportsEveryServerItChecks() {
        final HttpResponse<String> heartbeat = new TestBrowser(_port).get("/rest/heartbeat");

        // Every listed check must report OK and no ERROR may appear anywhere in the body, so an
        // unlisted failing check still fails the test.
        assertThat(heartbeat.body()).contains("database:OK", "cache:OK", "ehcache:OK", "solr:OK", "storage:OK",
                "permission:OK", "ldapConnection:OK", "redis:OK").doesNotContain("ERROR");
        assertThat(heartbeat.statusCode()).isEqualTo(200);
    }

    @Test
    void jsonHeartbeatSaysUpWithItsComponents() {
        final HttpResponse<String> heartbeat = new TestBrowser(_port).get("/rest/heartbeat/json");

        assertThat(heartbeat.statusCode()).isEqualTo(200);
        assertThat(heartbeat.body()).contains("\"status\":\"UP\"", "\"database\":\"OK\"");
    }

    @Test
    void otherMethodsThanGetAndHeadAreNotServed() {
        // POST is sent with null content type and null body; only the status is checked.
        final HttpResponse<String> post = new TestBrowser(_port).send("POST", "/rest/heartbeat", null, null);

        // 405 is Method Not Allowed: the path exists but refuses POST.
        assertThat(post.statusCode()).isEqualTo(405);
    }

    @Test
    void platformVersionIsTheConfiguredVersion() {
        final HttpResponse<String> version = new TestBrowser(_port).get("/platformVersion");

        assertThat(version.statusCode()).isEqualTo(200);
        // isEqualTo demands the body be exactly the version, with no wrapping or trailing
        // characters.
        assertThat(version.body()).isEqualTo(_version);
    }
}
