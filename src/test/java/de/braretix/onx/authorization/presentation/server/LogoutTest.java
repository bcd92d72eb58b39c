/*
 * Checks against the running application that each way of logging out ends access: the /logout
 * link, the client's RPC logout, ending the mobile logins of one's own account, and revoking an
 * OAuth access token. Each test creates its own person through TestPersons and logs in with a
 * TestBrowser bound to the random port, so the tests share no login state. Success is judged by a
 * follow-up request: the person's settings endpoint answers 401 once the login is gone.
 */
package de.braretix.onx.authorization.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellebex.toro.account.presentation.client.LoginController;

import de.braretix.ToroApplication;
import de.braretix.onx.security.oauth.business.impl.OAuthClientServices;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.security.oauth2.provider.client.BaseClientDetails;
import org.springframework.test.context.ActiveProfiles;

/**
 * Log out (link /logout, the client's RPC), end the logins of all mobile devices, revoke an OAuth token.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class LogoutTest {

    /**
     * Port picked by Spring Boot for this run; every TestBrowser is pointed at it.
     */
    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void logoutLinkEndsTheLogin() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        final HttpResponse<String> logout = browser.get("/logout");

        // The link answers with a redirect (302) rather than a page. Afterwards the browser holds
        // no JWT and the settings request is refused with 401.
        assertThat(logout.statusCode()).isEqualTo(302);
        assertThat(browser.jwt()).isNull();
        assertThat(browser.get(settingsOf(person)).statusCode()).isEqualTo(401);
    }

    @Test
    void clientLogoutEndsTheLogin() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        // Same effect as the link, reached through the GWT-RPC method logout of LoginController.
        new GwtRpc(browser).call(LoginController.class, "logout");

        assertThat(browser.jwt()).isNull();
        assertThat(browser.get(settingsOf(person)).statusCode()).isEqualTo(401);
    }

    @Test
    void logoutFromAllMobileDevicesAsksTheAuthService() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);
        // This path is also the base of the logoutMobile action, and its GET body reports the
        // mobile login state checked below.
        final String accountSettings = "/profile/account/api/v1/" + person.getProfileId().asString() + "/settings";

        final HttpResponse<String> logout = browser.send("POST", accountSettings + "/logoutMobile", null, null);

        assertThat(logout.statusCode()).isEqualTo(200);
        // Matches the JSON text exactly, so a change of whitespace or key order in the response
        // fails this check.
        assertThat(browser.get(accountSettings).body()).contains("\"mobileSettings\":{\"loggedIn\":false}");
    }

    @Test
    void mobileDevicesOfAnotherPersonCannotBeLoggedOut() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson person = persons.createPerson();
        // The other person is in the same tenant, so the 403 shows that the action is bound to
        // one's own profile, not merely to the tenant.
        final TestPerson other = persons.createPerson(person.getTenantId());
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        final HttpResponse<String> logout = browser.send("POST",
                "/profile/account/api/v1/" + other.getProfileId().asString() + "/settings/logoutMobile", null, null);

        assertThat(logout.statusCode()).isEqualTo(403);
    }

    @Test
    void revokedOAuthTokenNoLongerLogsTheClientIn() {
        final TestPerson person = new TestPersons(_context).createPerson();
        // A random client id keeps the registered OAuth client unique across runs against the same
        // database.
        final String clientId = "client-" + UUID.randomUUID();
        // Client with scope read and only the password grant; its secret is set separately before
        // registration.
        final BaseClientDetails client = new BaseClientDetails(clientId, null, "read", "password", null);
        client.setClientSecret("client-secret");
        _context.getBean(OAuthClientServices.class).addClientDetails(client);
        // Password grant: the client authenticates with HTTP Basic (clientId:client-secret in
        // Base64), and the person with e-mail and password in the form.
        final HttpResponse<String> token = new TestBrowser(_port)
                .withHeader("Authorization", "Basic " + Base64.getEncoder()
                        .encodeToString((clientId + ":client-secret").getBytes(StandardCharsets.UTF_8)))
                .form("POST", "/oauth/token", Map.of("grant_type", "password", "username", person.getEmail(),
                        "password", person.getPassword()));
        assertThat(token.statusCode()).isEqualTo(200);
        // Group 1 captures the token value between the quotes after "access_token", allowing
        // whitespace around the colon.
        final Matcher accessToken = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]+)\"").matcher(token.body());
        assertThat(accessToken.find()).isTrue();
        final TestBrowser app = new TestBrowser(_port).withHeader("Authorization", "Bearer " + accessToken.group(1));
        // The bearer token works before revocation, so the 401 afterwards comes from the revoke
        // call.
        assertThat(app.get(settingsOf(person)).statusCode()).isEqualTo(200);

        final HttpResponse<String> revoke = app.send("DELETE", "/api/v1/oauth/token/revoke", null, null);

        assertThat(revoke.body()).contains("SUCCESS");
        assertThat(app.get(settingsOf(person)).statusCode()).isEqualTo(401);
    }

    /**
     * Settings endpoint of the person's profile; a 200 or 401 here shows whether a login is still
     * valid.
     */
    private static String settingsOf(final TestPerson person) {
        return "/api/v1/person/" + person.getProfileId().asString() + "/settings";
    }
}
