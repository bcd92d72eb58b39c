/*
 * Tests the impersonation endpoint: a caller made super administrator by granting a role asks for
 * a token of a person in the same tenant. The setting is switched on through TestSettings inside
 * try-with-resources, so it is closed after each test body. A successful answer is a JSON string
 * holding a JWT. That JWT is used by a fresh browser to call the mobile info endpoint, whose
 * profileId must be the target's. The test expects 403 for a super administrator as target and for
 * a caller without the role, and 404 when the setting is not turned on.
 */
package de.braretix.connect.api.impersonation.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Support becomes a user: a super administrator gets a short-lived login token of the person, if the platform
 * allows impersonation.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class UserImpersonationControllerTest {

    /**
     * Settings key as the settings store names it, shared by the tests below.
     */
    private static final String IMPERSONATION_ENABLED = "Settings/login/user impersonation enabled";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void superAdminActsAsThePerson() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        final TestPerson person = persons.createPerson(admin.getTenantId());
        try (TestSettings settings = new TestSettings(_context).set(IMPERSONATION_ENABLED, "true")) {
            final HttpResponse<String> token = impersonate(admin, person);

            assertThat(token.statusCode()).isEqualTo(200);
            // The body is a JSON string literal; readTree plus asText() removes the quotes and
            // leaves the bare token.
            final String jwt = new ObjectMapper().readTree(token.body()).asText();
            // This browser has no login session, only the JWT, so a 200 with the target's profile
            // id shows that the token alone authenticates as that person.
            final HttpResponse<String> asPerson = new TestBrowser(_port).withJwt(jwt).get("/api/v1/mobileapps/info");
            assertThat(asPerson.statusCode()).isEqualTo(200);
            assertThat(new ObjectMapper().readTree(asPerson.body()).at("/user/profileId").asText())
                    .isEqualTo(person.getProfileId().asString());
        }
    }

    @Test
    void superAdminsCannotBeImpersonated() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        // The second super administrator is in the same tenant, so the 403 comes from the target's
        // role and not from a tenant boundary.
        final TestPerson otherAdmin = persons.grantRoles(persons.createPerson(admin.getTenantId()), "SUPERADMIN");
        try (TestSettings settings = new TestSettings(_context).set(IMPERSONATION_ENABLED, "true")) {
            assertThat(impersonate(admin, otherAdmin).statusCode()).isEqualTo(403);
        }
    }

    @Test
    void onlySuperAdminsMayImpersonate() {
        final TestPersons persons = new TestPersons(_context);
        // A person without SUPERADMIN, paired with a target of the same tenant, so the 403 below
        // depends only on the caller's role.
        final TestPerson user = persons.createPerson();
        final TestPerson person = persons.createPerson(user.getTenantId());
        try (TestSettings settings = new TestSettings(_context).set(IMPERSONATION_ENABLED, "true")) {
            assertThat(impersonate(user, person).statusCode()).isEqualTo(403);
        }
    }

    @Test
    void withoutTheSettingThereIsNoImpersonation() {
        // No TestSettings here: the test relies on the setting being off when it is not set, and
        // expects the endpoint to answer 404 as if it did not exist.
        final TestPersons persons = new TestPersons(_context);
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        final TestPerson person = persons.createPerson(admin.getTenantId());

        assertThat(impersonate(admin, person).statusCode()).isEqualTo(404);
    }

    /**
     * Logs in as the caller and POSTs to the path built from the target's person id (not its
     * profile id), returning the raw response so each test can check its own status.
     */
    private HttpResponse<String> impersonate(final TestPerson admin, final TestPerson person) {
        return new TestBrowser(_port).loginAs(admin)
                .send("POST", "/api/v1/impersonate/user/" + person.getPersonId().getId(), null, null);
    }
}
