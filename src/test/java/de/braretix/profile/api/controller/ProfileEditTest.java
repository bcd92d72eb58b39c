/*
 * Tests profile editing end to end against a configuration that setUp extends with two freshly
 * named sections. One is a DEFAULT section with a TEXT attribute of at most 20 characters. The
 * other is a CHRONOLOGY section that allows several blocks and holds a text attribute and a
 * required month-year period. The owner creates, replaces and deletes attribute blocks, changes
 * name, personal data and image, and has invalid input refused, while a colleague of the same
 * tenant is turned away. Blocks are addressed by section name plus the orderIndex the server
 * returns on creation. values flattens a section's blocks for assertions, and uploadImage builds a
 * multipart request by hand.
 */
package de.braretix.profile.api.controller;

import static de.braretix.profile.api.controller.ProfileAttributesConfigurationTest.CONFIGURATION;
import static de.braretix.profile.api.controller.ProfileAttributesConfigurationTest.unique;
import static de.braretix.profile.api.controller.ProfileAttributesConfigurationTest.withSection;
import static org.assertj.core.api.Assertions.assertThat;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * A person edits the own profile: attribute blocks of the configured sections, name, personal data and
 * image.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ProfileEditTest {

    /** A PNG of 2x1 pixels. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGM4YWQERAAJZwJZFulSSQAAAABJRU5ErkJggg==");

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPersons _persons;
    private TestBrowser _admin;
    private String _before;
    private String _work;
    private String _career;
    /** attribute names are unique in the whole configuration */
    private String _department;
    private String _employer;
    private String _period;
    private TestPerson _anna;
    private TestBrowser _annaBrowser;
    /**
     * Base path of the owner's profile; the attribute, name, personal and image paths are appended
     * to it.
     */
    private String _profile;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _admin = new TestBrowser(_port).loginAs(_persons.grantRoles(_persons.createPerson(), "SUPERADMIN"));
        _before = _admin.get(CONFIGURATION).body();
        _work = "work" + unique();
        _career = "career" + unique();
        _department = "department" + unique();
        _employer = "employer" + unique();
        _period = "period" + unique();
        // The required flag on the period lets the CHRONOLOGY section pass the check that
        // ProfileAttributesConfigurationTest shows failing without it.
        final String configuration = withSection(withSection(_before,
                "{\"type\":\"DEFAULT\",\"name\":\"" + _work + "\",\"attributes\":["
                        + "{\"type\":\"TEXT\",\"name\":\"" + _department + "\",\"maxLength\":20}]}"),
                "{\"type\":\"CHRONOLOGY\",\"name\":\"" + _career + "\",\"multiple\":true,\"attributes\":["
                        + "{\"type\":\"TEXT\",\"name\":\"" + _employer + "\"},"
                        + "{\"type\":\"MONTH_YEAR_PERIOD\",\"name\":\"" + _period + "\",\"required\":true}]}");
        assertThat(_admin.json("PUT", CONFIGURATION, configuration).statusCode()).isEqualTo(200);
        _anna = _persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        _profile = "/profile/api/v1/" + _anna.getProfileId().asString();
    }

    @AfterEach
    void restoreConfiguration() {
        assertThat(_admin.json("PUT", CONFIGURATION, _before).statusCode()).isEqualTo(200);
    }

    @Test
    void ownerAddsChangesAndDeletesAttributeBlocks() throws Exception {
        final HttpResponse<String> created = _annaBrowser.json("POST", _profile + "/attributes/" + _work,
                "{\"attributes\":[{\"name\":\"" + _department + "\",\"type\":\"TEXT\",\"values\":[\"Research\"]}]}");
        assertThat(created.statusCode()).isEqualTo(200);
        // The server picks the orderIndex of a new block; the PUT below sends it back to say which
        // block it replaces.
        final int order = JSON.readTree(created.body()).path("orderIndex").asInt();

        assertThat(_annaBrowser.json("PUT", _profile + "/attributes/" + _work, "{\"orderIndex\":" + order
                + ",\"attributes\":[{\"name\":\"" + _department + "\",\"type\":\"TEXT\",\"values\":[\"Sales\"]}]}").statusCode())
                .isEqualTo(200);
        // containsExactly allows no other value in the section, so the old value must be gone, not
        // kept beside the new one.
        assertThat(values(_profile + "/attributes/" + _work)).containsExactly("Sales");

        assertThat(post(_career, "ACME", "01/2019-06/2021").statusCode()).isEqualTo(200);
        final int second = JSON.readTree(post(_career, "Initech", "07/2021-today").body()).path("orderIndex").asInt();
        assertThat(values(_profile + "/attributes/" + _career)).contains("ACME", "Initech");

        // Deleting the second block by its orderIndex must leave the first block in place.
        assertThat(_annaBrowser.send("DELETE", _profile + "/attributes/" + _career + "/" + second, null, null).statusCode())
                .isEqualTo(200);
        assertThat(values(_profile + "/attributes/" + _career)).contains("ACME").doesNotContain("Initech");

        // the profile shows the sections with their blocks
        final JsonNode profile = JSON.readTree(_annaBrowser.get(_profile).body());
        // The whole profileAttributes subtree is searched as text, so this only shows that both
        // sections' values appear somewhere.
        assertThat(profile.path("profileAttributes").toString()).contains("Sales", "ACME");
    }

    @Test
    void invalidValuesAreRejected() {
        final HttpResponse<String> tooLong = _annaBrowser.json("POST", _profile + "/attributes/" + _work,
                "{\"attributes\":[{\"name\":\"" + _department + "\",\"type\":\"TEXT\",\"values\":[\"" + "x".repeat(21) + "\"]}]}");
        assertThat(tooLong.statusCode()).isEqualTo(400);

        // A period in year-month form instead of the month/year range used in the other test is
        // refused, and the answer names the period attribute.
        final HttpResponse<String> badPeriod = post(_career, "ACME", "2019-01");
        assertThat(badPeriod.statusCode()).isEqualTo(400);
        assertThat(badPeriod.body()).contains(_period);

        assertThat(_annaBrowser.json("PUT", _profile + "/attributes/" + _work,
                "{\"attributes\":[{\"name\":\"" + _department + "\",\"type\":\"TEXT\",\"values\":[\"x\"]}]}").statusCode())
                .isEqualTo(500);
    }

    @Test
    void ownerChangesNamePersonalDataAndImage() throws Exception {
        final HttpResponse<String> renamed = _annaBrowser.json("PUT", _profile + "/name",
                "{\"title\":\"Dr.\",\"firstname\":\"Annabel\",\"lastname\":\"Smith\"}");
        assertThat(renamed.statusCode()).isEqualTo(200);
        // fullName joins title, first name and last name with single spaces.
        assertThat(JSON.readTree(renamed.body()).path("fullName").asText()).isEqualTo("Dr. Annabel Smith");

        // Only the visibility is read back exactly; for the birthday it is checked just that one
        // is stored.
        final HttpResponse<String> personal = _annaBrowser.json("PUT", _profile + "/personal",
                "{\"birthday\":\"1990-05-17T00:00:00.000Z\",\"birthdayVisibility\":\"DAY_AND_MONTH\",\"timezone\":\"GERMANY\"}");
        assertThat(personal.statusCode()).isEqualTo(200);
        final JsonNode read = JSON.readTree(_annaBrowser.get(_profile + "/personal").body());
        assertThat(read.path("birthdayVisibility").asText()).isEqualTo("DAY_AND_MONTH");
        assertThat(read.path("birthday").isNull()).isFalse();

        final JsonNode withImage = JSON.readTree(uploadImage(_profile + "/image").body());
        assertThat(withImage.path("usesDefaultImage").asBoolean()).isFalse();
        final String imageUrl = withImage.path("imageUrl").asText();
        // the URL on the image server (imageServerUrl, served by the program under /images)
        assertThat(imageUrl).doesNotEndWith("/" + ImageUrlUtil.DEFAULT_USER_IMAGE);
        // The image URL becomes a TestBrowser path by dropping as many leading characters as
        // CONTEXT_PATH has, which assumes the URL path starts with it.
        assertThat(_annaBrowser.get(URI.create(imageUrl).getPath().substring(TestBrowser.CONTEXT_PATH.length())).statusCode())
                .isEqualTo(200);

        // DELETE also answers with the profile view, now on the default image again.
        final JsonNode withoutImage = JSON.readTree(_annaBrowser.send("DELETE", _profile + "/image", null, null).body());
        assertThat(withoutImage.path("usesDefaultImage").asBoolean()).isTrue();
    }

    @Test
    void namesCannotBeEmptied() throws Exception {
        final HttpResponse<String> renamed = _annaBrowser.json("PUT", _profile + "/name", "{\"title\":\"Dr.\"}");

        // the profile API maps no ValidatableException: the refusal is a 500
        assertThat(renamed.statusCode()).isEqualTo(500);
        final JsonNode profile = JSON.readTree(_annaBrowser.get(_profile).body());
        // The name is still the one TestPersons created and no title was stored, so the refused
        // PUT changed nothing.
        assertThat(profile.path("firstName").asText()).isEqualTo("Test");
        assertThat(profile.path("title").isNull()).isTrue();
    }

    @Test
    void colleagueCannotEditTheProfile() {
        // The colleague shares the owner's tenant, so the refusals do not stem from a tenant
        // boundary.
        final TestBrowser colleague = new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId()));

        assertThat(colleague.json("POST", _profile + "/attributes/" + _work,
                "{\"attributes\":[{\"name\":\"" + _department + "\",\"type\":\"TEXT\",\"values\":[\"Hacked\"]}]}").statusCode())
                .isEqualTo(403);
        assertThat(colleague.json("PUT", _profile + "/name", "{\"firstname\":\"X\",\"lastname\":\"Y\"}").statusCode())
                .isEqualTo(403);
        assertThat(colleague.get(_profile + "/personal").statusCode()).isEqualTo(403);
    }

    /**
     * Attribute names are fixed to the career section's employer and period, so only the path
     * follows the section argument.
     */
    private HttpResponse<String> post(final String section, final String employer, final String period) {
        return _annaBrowser.json("POST", _profile + "/attributes/" + section,
                "{\"attributes\":[{\"name\":\"" + _employer + "\",\"type\":\"TEXT\",\"values\":[\"" + employer + "\"]},"
                        + "{\"name\":\"" + _period + "\",\"type\":\"MONTH_YEAR_PERIOD\",\"values\":[\"" + period + "\"]}]}");
    }

    /**
     * Collects every value of every attribute of every block in answer order; an answer without
     * attributeBlocks yields an empty list.
     */
    private java.util.List<String> values(final String path) throws Exception {
        final java.util.List<String> result = new java.util.ArrayList<>();
        for (final JsonNode block : JSON.readTree(_annaBrowser.get(path).body()).path("attributeBlocks")) {
            for (final JsonNode attribute : block.path("attributes")) {
                attribute.path("values").forEach(v -> result.add(v.asText()));
            }
        }
        return result;
    }

    private HttpResponse<String> uploadImage(final String path) throws Exception {
        // The random suffix makes it unlikely that the boundary occurs inside the image bytes.
        final String boundary = "b" + unique();
        final byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        final byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The three arrays are copied back to back, so the body length is their sum; with the
        // 9-character boundary the tail is 4 + 9 + 4 = 17 bytes.
        final byte[] body = new byte[head.length + PNG.length + tail.length];
        System.arraycopy(head, 0, body, 0, head.length);
        System.arraycopy(PNG, 0, body, head.length, PNG.length);
        System.arraycopy(tail, 0, body, head.length + PNG.length, tail.length);
        // Built with the JDK client instead of TestBrowser, so the login is added by hand as the
        // just-id cookie holding the value of jwt(). The Content-Type header must name the same
        // boundary as the body.
        final HttpRequest request = HttpRequest.newBuilder(URI.create(_annaBrowser.url(path)))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .header("Cookie", "just-id=" + _annaBrowser.jwt())
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        // The answer is read as a string so the caller can parse it as JSON.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
