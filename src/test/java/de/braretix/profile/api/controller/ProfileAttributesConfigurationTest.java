/*
 * Tests the platform-wide profile attribute configuration through its REST endpoint, acting as a
 * superadmin, an ordinary person and an anonymous visitor. Every test starts from the
 * configuration text read in setUp. It extends that text with withSection, which parses it and
 * appends one section to its sections array, and the after-each step writes the saved text back.
 * section finds a named section in a parsed answer, and unique supplies random name parts.
 * ProfileEditTest reuses CONFIGURATION, withSection and unique.
 */
package de.braretix.profile.api.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * An administrator configures the profile attributes (sections and their attributes); every person of the
 * platform then sees the configuration, with the translations of the names.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ProfileAttributesConfigurationTest {

    /**
     * Package-private so ProfileEditTest can import it statically.
     */
    static final String CONFIGURATION = "/profile/api/v1/attributes/configuration";

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPersons _persons;
    private TestBrowser _admin;
    /**
     * Base of every change and what restoreConfiguration writes back; some tests compare a later
     * GET with it as whole text.
     */
    private String _before;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _admin = new TestBrowser(_port).loginAs(_persons.grantRoles(_persons.createPerson(), "SUPERADMIN"));
        _before = _admin.get(CONFIGURATION).body();
    }

    @AfterEach
    void restoreConfiguration() {
        // the configuration is one for the whole platform
        assertThat(_admin.json("PUT", CONFIGURATION, _before).statusCode()).isEqualTo(200);
    }

    @Test
    void configuredSectionIsSeenByEveryPerson() throws Exception {
        // Random suffixes keep these names from clashing with names already configured.
        final String section = "work" + unique();
        final String attribute = "department" + unique();

        final HttpResponse<String> put = _admin.json("PUT", CONFIGURATION, withSection(_before,
                "{\"type\":\"DEFAULT\",\"name\":\"" + section + "\",\"attributes\":[{\"type\":\"TEXT\",\"name\":\""
                        + attribute + "\",\"searchable\":\"SEARCH\",\"visibleOnBadge\":true}],"
                        + "\"visibleFor\":[\"LOGGED_IN\"],\"availableFor\":[\"LOGGED_IN\"]}"));
        assertThat(put.statusCode()).isEqualTo(200);

        final TestPerson anna = _persons.createPerson();
        final TestBrowser annaBrowser = new TestBrowser(_port).loginAs(anna);
        final JsonNode seen = section(JSON.readTree(annaBrowser.get(CONFIGURATION).body()), section);
        assertThat(seen.path("attributes").get(0).path("name").asText()).isEqualTo(attribute);
        assertThat(seen.path("attributes").get(0).path("searchable").asText()).isEqualTo("SEARCH");

        // The per-profile variant of the endpoint must list the new section as well, here for the
        // person's own profile id.
        final JsonNode forProfile = JSON.readTree(annaBrowser.get(CONFIGURATION + "/" + anna.getProfileId().asString()).body());
        assertThat(section(forProfile, section).isMissingNode()).isFalse();

        final JsonNode translations = JSON.readTree(annaBrowser.get("/profile/api/v1/attributes/translation/default").body());
        // The translation answer keys profileAttribute by name, so both the attribute and the
        // section name must appear.
        assertThat(translations.path("profileAttribute").has(attribute)).isTrue();
        assertThat(translations.path("profileAttribute").has(section)).isTrue();
    }

    @Test
    void onlyAnAdministratorChangesTheConfiguration() {
        final TestBrowser anna = new TestBrowser(_port).loginAs(_persons.createPerson());
        final String changed = withSection(_before, "{\"type\":\"DEFAULT\",\"name\":\"s" + unique() + "\",\"attributes\":[]}");

        assertThat(anna.json("PUT", CONFIGURATION, changed).statusCode()).isEqualTo(403);
        assertThat(_admin.get(CONFIGURATION).body()).isEqualTo(_before);
        // A browser without login may get either status.
        assertThat(new TestBrowser(_port).get(CONFIGURATION).statusCode()).isIn(401, 403);
    }

    @Test
    void aChronologyWithoutRequiredPeriodIsRejected() throws Exception {
        final HttpResponse<String> put = _admin.json("PUT", CONFIGURATION, withSection(_before,
                "{\"type\":\"CHRONOLOGY\",\"name\":\"career" + unique() + "\",\"multiple\":true,\"attributes\":["
                        + "{\"type\":\"TEXT\",\"name\":\"employer" + unique() + "\"},"
                        + "{\"type\":\"MONTH_YEAR_PERIOD\",\"name\":\"period" + unique() + "\"}]}"));

        // The period attribute is not marked required, which a CHRONOLOGY section demands; the
        // stored configuration stays unchanged.
        assertThat(put.statusCode()).isEqualTo(400);
        assertThat(put.body()).contains("CHRONOLOGY_PERIOD_NEEDS_TO_BE_REQUIRED");
        assertThat(_admin.get(CONFIGURATION).body()).isEqualTo(_before);
    }

    /** The configuration (as the GET answers it) with one more section. */
    static String withSection(final String configuration, final String section) {
        try {
            // A top-level value that is not an object fails the cast; it and any parse error come
            // out as IllegalStateException. withArray creates sections when it is absent.
            final ObjectNode result = (ObjectNode) JSON.readTree(configuration);
            result.withArray("sections").add(JSON.readTree(section));
            return JSON.writeValueAsString(result);
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonNode section(final JsonNode configuration, final String name) {
        for (final JsonNode section : configuration.path("sections")) {
            if (name.equals(section.path("name").asText())) {
                return section;
            }
        }
        // A missing node instead of null lets callers keep chaining path and test isMissingNode;
        // without sections the loop simply runs zero times.
        return JSON.missingNode();
    }

    static String unique() {
        // The first 8 characters of a random UUID string are hex digits, e.g. work plus 3f9c2a1b.
        return UUID.randomUUID().toString().substring(0, 8);
    }
}
