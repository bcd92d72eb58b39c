/*
 * Registers new people through a tenant invitation over HTTP, with the opt-in setting switched on
 * or off inside try-with-resources blocks. Each test makes its own invitation code, tenant and
 * random email address, so runs do not collide. The first test walks the full path: invitation
 * redirect, field lookup, registration, the mailed activation link and a final login. The others
 * check a direct login without opt-in and the refusals for an unknown code, a weak password and an
 * address already in use.
 */
package de.braretix.connect.api.account.controller;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestMails;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.URI;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * A person follows the invitation link of a tenant, registers and activates the account with the mailed
 * link (opt-in activation).
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class RegistrationTest {

    /**
     * Setting path toggled per test with the string "true" or "false".
     */
    private static final String OPT_IN = "Settings/Registration/activation via opt-in enabled";
    private static final String PASSWORD = "Regist-Passw0rd-9876";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void personRegistersWithTheTenantInvitationAndActivatesTheAccount() {
        final String code = newInvitationCode();
        // The tenant must exist with this code before the invitation URL is visited or the
        // register call is made.
        new TestPersons(_context).createTenantWithInvitation(code);
        final String email = "registered-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
        final TestBrowser browser = new TestBrowser(_port);
        try (TestSettings settings = new TestSettings(_context).set(OPT_IN, "true")) {
            // The invitation page redirects to the client's registration route and carries the
            // code along.
            final HttpResponse<String> invitation = browser.get("/registerTenant/" + code);
            assertThat(invitation.headers().firstValue("Location"))
                    .hasValueSatisfying(l -> assertThat(l).contains("/login/registration").contains(code));
            final HttpResponse<String> fields = browser.get(
                    "/api/v1/account/unauthorized/registrationFieldsForTenant?locale=en&tenantInvitation=" + code);
            assertThat(fields.statusCode()).isEqualTo(200);
            // The field description must name the two keys that register fills in.
            assertThat(fields.body()).contains("person.email").contains("person.password");

            final HttpResponse<String> registration = register(browser, code, email, PASSWORD);
            assertThat(registration.statusCode()).isEqualTo(200);
            // With opt-in the registration succeeds but leaves the account inactive, so a login is
            // refused with 401 until activation.
            assertThat(registration.body()).contains("ACCOUNT_INACTIVE");
            assertThat(new TestBrowser(_port).login(email, PASSWORD).statusCode()).isEqualTo(401);

            // Waits for the activation mail sent to this address and takes its link.
            final String link = TestMails.await(email, m -> m.getText().contains("/activateAccount/")).link("/activateAccount/");
            // The mail holds an absolute URL; its path is cut after CONTEXT_PATH so it can be
            // passed to browser.get like the other relative paths.
            final HttpResponse<String> activation = browser.get(URI.create(link).getPath()
                    .substring(TestBrowser.CONTEXT_PATH.length()));
            assertThat(activation.headers().firstValue("Location"))
                    .hasValueSatisfying(l -> assertThat(l).endsWith("/login/activation/success"));
        }
        // This check runs after the settings block has closed, so the activation outlasts the
        // setting.
        assertThat(new TestBrowser(_port).login(email, PASSWORD).statusCode()).isEqualTo(302);
    }

    @Test
    void withoutOptInTheRegisteredPersonLogsInAtOnce() {
        final String code = newInvitationCode();
        new TestPersons(_context).createTenantWithInvitation(code);
        final String email = "registered-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";

        try (TestSettings settings = new TestSettings(_context).set(OPT_IN, "false")) {
            final HttpResponse<String> registration = register(new TestBrowser(_port), code, email, PASSWORD);

            // Without opt-in the result reports READY_FOR_LOGIN instead of ACCOUNT_INACTIVE.
            assertThat(registration.body()).contains("READY_FOR_LOGIN");
        }
        assertThat(new TestBrowser(_port).login(email, PASSWORD).statusCode()).isEqualTo(302);
    }

    @Test
    void unknownInvitationCodeIsRefused() {
        final TestBrowser browser = new TestBrowser(_port);
        final String code = "no-such-invitation-" + UUID.randomUUID();

        // An unknown code leads to the invalid-invitation page, and the registration API refuses
        // it with 403.
        assertThat(browser.get("/registerTenant/" + code).headers().firstValue("Location"))
                .hasValueSatisfying(l -> assertThat(l).endsWith("/login/registration/invalid"));
        assertThat(register(browser, code, "nobody-" + UUID.randomUUID() + "@example.org", PASSWORD).statusCode())
                .isEqualTo(403);
    }

    @Test
    void insecurePasswordOrTakenAddressIsNotRegistered() {
        final TestPersons persons = new TestPersons(_context);
        final String code = newInvitationCode();
        final TenantId tenant = persons.createTenantWithInvitation(code);
        // A person created in the same tenant supplies an address that is already in use.
        final String taken = persons.createPerson(tenant).getEmail();
        final TestBrowser browser = new TestBrowser(_port);

        final HttpResponse<String> insecure = register(browser, code,
                "registered-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org", "abc");
        final HttpResponse<String> twice = register(browser, code, taken, PASSWORD);

        // Refusals are recognised by the body naming the failing field and holding no profile id;
        // the status code is not checked.
        assertThat(insecure.body()).contains("person.password").doesNotContain("personId\":\"PROFILE");
        assertThat(twice.body()).contains("person.email").doesNotContain("personId\":\"PROFILE");
    }

    private static String newInvitationCode() {
        return "invite-" + UUID.randomUUID();
    }

    /**
     * Builds the nested form JSON: the base data tab with name, email and password, and the terms
     * tab with acceptance set to true. Values are inserted unescaped.
     */
    private static HttpResponse<String> register(final TestBrowser browser, final String code, final String email,
            final String password) {
        return browser.json("PUT", "/api/v1/account/unauthorized/registerForTenant?locale=en&tenantInvitation=" + code,
                "{\"baseDataTab\":{\"baseDataSection\":{\"person.firstname\":\"Rita\",\"person.lastname\":\"Registered\","
                        + "\"person.email\":\"" + email + "\",\"person.password\":\"" + password + "\"}},"
                        + "\"termsTab\":{\"termsSection\":{\"person.terms\":true}}}");
    }
}
