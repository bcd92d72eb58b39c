/*
 * Checks that a contact request sent through the REST API leads to a notification for the receiver
 * in the external notification service. The test creates two persons of one tenant and has the
 * first one set the contact status to SENT_CONTACT_REQUEST. It then polls the service's
 * notification list for the second person. The first notification found is checked for its type,
 * receivers, target, tenant and its English and German texts.
 */
package de.braretix.onx.notifications.business.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * An event of the program (here a contact request) becomes a notification for the receiver, sent to the
 * notification service (just.notifications) in every language of the platform.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class NotificationDispatcherImplTest {

    /**
     * Random port of the embedded server; every TestBrowser in this test is pointed at it.
     */
    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Value("${stubs.url:http://127.0.0.1:8090}")
    private String _services;

    @Test
    void contactRequestNotifiesTheReceiver() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson anna = persons.createPerson();
        // The receiver is created in the sender's tenant, which the tenantId check below relies
        // on.
        final TestPerson ben = persons.createPerson(anna.getTenantId());

        final HttpResponse<String> request = new TestBrowser(_port).loginAs(anna).json("PUT", "/api/v1/person/"
                + anna.getProfileId().asString() + "/contacts/" + ben.getProfileId().asString() + "/status",
                "{\"contactStatus\":\"SENT_CONTACT_REQUEST\"}");
        assertThat(request.statusCode()).isEqualTo(200);

        // The notification is read from the external service and not from the PUT response, so the
        // test waits for it to appear.
        final JsonNode notification = awaitNotification(ben);
        assertThat(notification.get("type").asText()).isEqualTo("CONTACT_REQUEST");
        // receivers is compared as JSON text, so this only checks that the profile id occurs
        // somewhere in it.
        assertThat(notification.get("receivers").toString()).contains(ben.getProfileId().asString());
        assertThat(notification.get("targetId").asText()).isEqualTo(anna.getProfileId().asString());
        assertThat(notification.get("tenantId").asText()).isEqualTo(anna.getTenantId().getId().toString());
        // at() walks the nested path; a missing path gives a missing node whose text is empty, so
        // these checks fail instead of throwing.
        assertThat(notification.at("/localizedText/en").asText()).contains("wants to add you as a contact");
        assertThat(notification.at("/localizedText/de").asText()).isNotBlank();
    }

    /** Asks the notification service for the person's notifications until one arrives. */
    private JsonNode awaitNotification(final TestPerson receiver) throws Exception {
        final HttpClient client = HttpClient.newHttpClient();
        final URI uri = URI.create(_services + "/notification/notifications?receiver="
                + URLEncoder.encode(receiver.getProfileId().asString(), StandardCharsets.UTF_8));
        // Deadline of 60 seconds measured with nanoTime, which wall-clock changes do not affect;
        // with 300 ms pauses that is roughly 200 requests at most.
        final long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (System.nanoTime() < end) {
            // The body is read as a JSON array; if several notifications exist, element 0 is
            // returned, whatever its type.
            final JsonNode notifications = new ObjectMapper().readTree(
                    client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body());
            if (notifications.size() > 0) {
                return notifications.get(0);
            }
            Thread.sleep(300);
        }
        throw new AssertionError("no notification for " + receiver);
    }
}
