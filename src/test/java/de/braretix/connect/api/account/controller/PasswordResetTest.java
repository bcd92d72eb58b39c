/*
 * Drives the password reset end to end. It requests a reset by email, waits for the mail through
 * TestMails, cuts the code out of its link and posts the new password with that code. Fresh
 * browsers then log in to show which password works. Finally the same code is sent again to show
 * it is refused.
 */
package de.braretix.connect.api.account.controller;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestMails;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * A person who forgot the password requests a new one and sets it with the code of the mailed link.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class PasswordResetTest {

    /**
     * Shared by setNewPassword and the login check, so both use the same value.
     */
    private static final String NEW_PASSWORD = "Reset-Passw0rd-4321";
    private static final String RESET_PATH = "/password/reset/";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void forgottenPasswordIsReplacedWithTheMailedCode() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port);

        final HttpResponse<String> request = browser.send("POST",
                "/api/v1/account/unauthorized/" + person.getEmail() + "/requestNewPassword", null, null);
        assertThat(request.statusCode()).isEqualTo(200);
        final String link = TestMails.await(person.getEmail(), m -> m.getText().contains(RESET_PATH)).link(RESET_PATH);
        // The code is everything after RESET_PATH in the link; for example
        // ".../password/reset/abc123" yields "abc123".
        final String code = link.substring(link.indexOf(RESET_PATH) + RESET_PATH.length());

        assertThat(setNewPassword(browser, code).statusCode()).isEqualTo(200);

        // A successful form login answers 302 and a failed one 401. New browsers keep the reset
        // browser's state out of these checks.
        assertThat(new TestBrowser(_port).login(person.getEmail(), NEW_PASSWORD).statusCode()).isEqualTo(302);
        assertThat(new TestBrowser(_port).login(person.getEmail(), person.getPassword()).statusCode()).isEqualTo(401);
        // a code is used once
        assertThat(setNewPassword(browser, code).statusCode()).isEqualTo(406);
    }

    @Test
    void unknownCodeChangesNoPassword() {
        // 406 is the answer for a code the server does not accept, whether it is unknown, as here,
        // or already used.
        assertThat(setNewPassword(new TestBrowser(_port), "no-such-code").statusCode()).isEqualTo(406);
    }

    @Test
    void oldPageOfTheRequestRedirectsToTheNewOne() {
        // hasValueSatisfying also fails when there is no Location header at all.
        assertThat(new TestBrowser(_port).get("/requestNewPassword").headers().firstValue("Location"))
                .hasValueSatisfying(l -> assertThat(l).endsWith("/account/password/requestNewPassword"));
    }

    /**
     * The JSON is built by concatenation, so NEW_PASSWORD must contain no quote or backslash.
     */
    private static HttpResponse<String> setNewPassword(final TestBrowser browser, final String code) {
        return browser.json("POST", "/api/v1/account/unauthorized/" + code + "/setNewPassword",
                "{\"password\":\"" + NEW_PASSWORD + "\"}");
    }
}
