/*
 * Tests the mobile endpoints through browsers that carry only a JWT, obtained by app() from a
 * separate logged-in browser. The info endpoint returns the user and the platform settings. The
 * token resolver maps web-client link tokens to typed targets and answers invalid ones with type
 * INVALID instead of an error. A User-Agent the server judges outdated gets 412, and a request
 * without login never gets 200.
 */
package de.braretix.connect.api.mobileapps.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The mobile app loads the user's and the platform's data and turns links of the web client into its own
 * screens.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class MobileAppsControllerTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * Configured platform version that the info endpoint must report in its settings.
     */
    @Value("${justconnect.version}")
    private String _version;

    @Test
    void appGetsItsUserAndThePlatformSettings() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();

        final HttpResponse<String> info = app(person).get("/api/v1/mobileapps/info");

        assertThat(info.statusCode()).isEqualTo(200);
        final JsonNode json = new ObjectMapper().readTree(info.body());
        assertThat(json.at("/user/profileId").asText()).isEqualTo(person.getProfileId().asString());
        assertThat(json.at("/user/email").asText()).isEqualTo(person.getEmail());
        assertThat(json.at("/settings/platformVersion").asText()).isEqualTo(_version);
    }

    @Test
    void webClientLinksResolveToTheirItems() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson person = persons.createPerson();
        final TestPerson colleague = persons.createPerson(person.getTenantId());
        final TestBrowser app = app(person);

        // A link token is "profile." followed by a person id, and it resolves to a RESOURCE
        // carrying the matching profile id.
        final JsonNode profile = resolve(app, "profile." + colleague.getPersonId().getId());
        assertThat(profile.get("type").asText()).isEqualTo("RESOURCE");
        assertThat(profile.get("resourceId").asText()).isEqualTo(colleague.getProfileId().asString());

        // An unknown page still answers 200, since resolve() asserts that, but with type INVALID.
        assertThat(resolve(app, "no-such-page.1").get("type").asText()).isEqualTo("INVALID");
    }

    @Test
    void newsLinksWithoutAnIdResolveToTheChannelListOrNothing() throws Exception {
        final TestBrowser app = app(new TestPersons(_context).createPerson());

        // Tokens may also be slash paths: the channel path without an id resolves to the channel
        // list, while the posts path without an id resolves to INVALID.
        assertThat(resolve(app, "/news/channel").get("type").asText()).isEqualTo("NEWS_CHANNELS");
        assertThat(resolve(app, "/news/posts").get("type").asText()).isEqualTo("INVALID");
    }

    @Test
    void outdatedAppIsToldToUpdate() {
        final TestPerson person = new TestPersons(_context).createPerson();

        // Three User-Agent forms are checked: the first and 3.10.9 are refused with 412, 3.11.0 is
        // accepted, so for that form the boundary lies between those two versions.
        assertThat(app(person).withHeader("User-Agent", "JustSocial/40299 (Android/13; Pixel)")
                .get("/api/v1/mobileapps/info").statusCode()).isEqualTo(412);
        assertThat(app(person).withHeader("User-Agent", "JustSocial/3.10.9 Build/398 iOS/17.1")
                .get("/api/v1/mobileapps/info").statusCode()).isEqualTo(412);
        assertThat(app(person).withHeader("User-Agent", "JustSocial/3.11.0 Build/401 iOS/17.1")
                .get("/api/v1/mobileapps/info").statusCode()).isEqualTo(200);
    }

    @Test
    void appWithoutLoginGetsNoInfo() {
        // isNotEqualTo(200) accepts whatever status the server uses to refuse an unauthenticated
        // request.
        assertThat(new TestBrowser(_port).get("/api/v1/mobileapps/info").statusCode()).isNotEqualTo(200);
    }

    /**
     * The logged-in browser only serves to fetch a JWT; the returned browser has no session and
     * authenticates by that JWT alone.
     */
    private TestBrowser app(final TestPerson person) {
        return new TestBrowser(_port).withJwt(new TestBrowser(_port).loginAs(person).jwt());
    }

    private static JsonNode resolve(final TestBrowser app, final String token) throws Exception {
        // The token is URL-encoded because it may contain slashes and dots, as in "/news/channel".
        final HttpResponse<String> response = app.get("/api/v1/token/resolve?token="
                + URLEncoder.encode(token, StandardCharsets.UTF_8));
        assertThat(response.statusCode()).isEqualTo(200);
        return new ObjectMapper().readTree(response.body());
    }
}
