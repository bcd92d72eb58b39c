/*
 * Covers terms acceptance on two routes. On the web route the host page redirects and the person
 * accepts with a login code; on the mobile route a JWT-only client accepts. Each test creates a
 * person whose termsAccepted is false and switches the requirement setting within a
 * try-with-resources block. Outcomes are read back through the injected PersonService rather than
 * only from the HTTP answers.
 */
package de.braretix.connect.api.account.controller;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.person.business.PersonService;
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
 * Where the platform requires it, a person who has not accepted the terms of use is sent to the terms page
 * by the host page and accepts them with the login code.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class TermsAcceptanceTest {

    private static final String TERMS_REQUIRED = "Settings/Registration/terms acceptance required";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * Reads the stored person directly, so the checks do not depend on what the API reports.
     */
    @Autowired
    private PersonService _personService;

    @Test
    void personAcceptsTheTermsWithTheLoginCode() {
        final TestPersons persons = new TestPersons(_context);
        // The lambda sets termsAccepted to false on the person being created.
        final TestPerson person = persons.createPerson(persons.createTenant(), m -> m.setTermsAccepted(false));
        try (TestSettings settings = new TestSettings(_context).set(TERMS_REQUIRED, "true")) {
            final TestBrowser browser = new TestBrowser(_port).loginAs(person);
            // With terms required and not yet accepted, the host page redirects to the acceptance
            // route instead of starting the client.
            assertThat(browser.get("/resource/html").headers().firstValue("Location"))
                    .hasValueSatisfying(l -> assertThat(l).contains("/account/acceptTerms/"));

            // The login code comes back as a JSON string; removing the quotes leaves the raw
            // value.
            final String loginCode = browser.get("/api/v1/account/loginCode").body().replace("\"", "");
            final HttpResponse<String> accept = browser.send("PUT", "/api/v1/account/acceptTerms?loginCode=" + loginCode,
                    null, null);

            assertThat(accept.statusCode()).isEqualTo(200);
            assertThat(_personService.getPersonById(person.getPersonId()).getTermsAccepted()).isTrue();
        }
    }

    @Test
    void loginCodeOfAnotherPersonAcceptsNothing() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson person = persons.createPerson(persons.createTenant(), m -> m.setTermsAccepted(false));
        // The other person is in the same tenant, so only the login code differs between them.
        final TestPerson other = persons.createPerson(person.getTenantId());
        try (TestSettings settings = new TestSettings(_context).set(TERMS_REQUIRED, "true")) {
            final String otherCode = new TestBrowser(_port).loginAs(other).get("/api/v1/account/loginCode").body()
                    .replace("\"", "");

            final HttpResponse<String> accept = new TestBrowser(_port).loginAs(person)
                    .send("PUT", "/api/v1/account/acceptTerms?loginCode=" + otherCode, null, null);

            // Any status except 200 passes; what matters is that the stored flag stays false.
            assertThat(accept.statusCode()).isNotEqualTo(200);
            assertThat(_personService.getPersonById(person.getPersonId()).getTermsAccepted()).isFalse();
        }
    }

    @Test
    void mobileAppAcceptsTheTermsForItsPerson() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson person = persons.createPerson(persons.createTenant(), m -> m.setTermsAccepted(false));
        // The app carries only the JWT taken from a logged-in browser, with no session of its own.
        final TestBrowser app = new TestBrowser(_port).withJwt(new TestBrowser(_port).loginAs(person).jwt());
        try (TestSettings settings = new TestSettings(_context).set(TERMS_REQUIRED, "true")) {
            assertThat(app.get("/api/v1/mobileapps/terms").statusCode()).isEqualTo(200);
            assertThat(app.send("PUT", "/api/v1/mobileapps/terms/accept", null, null).statusCode()).isEqualTo(200);
        }
        // Checked after the settings block, so the stored flag is what counts, not the setting.
        assertThat(_personService.getPersonById(person.getPersonId()).getTermsAccepted()).isTrue();
    }

    @Test
    void withoutRequiredTermsThereIsNothingToAccept() {
        final TestBrowser browser = new TestBrowser(_port).loginAs(new TestPersons(_context).createPerson());
        try (TestSettings settings = new TestSettings(_context).set(TERMS_REQUIRED, "false")) {
            // With the requirement off, the login code body is empty and the accept route answers
            // 404.
            assertThat(browser.get("/api/v1/account/loginCode").body()).isEmpty();
            assertThat(browser.send("PUT", "/api/v1/account/acceptTerms?loginCode=x", null, null).statusCode())
                    .isEqualTo(404);
        }
    }
}
