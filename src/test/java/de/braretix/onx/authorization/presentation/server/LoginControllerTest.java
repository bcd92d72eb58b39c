/*
 * Tests the ways of logging in to the running application with TestBrowser, checking each time
 * whether the browser ends up holding a JWT. The form login, the external login with an encrypted
 * token and the internal auth login are each followed by checks on what the server returns. A
 * session from the form login is then used by a GWT-RPC call of the same browser, while a JWT
 * fetched from /api/v1/jwt lets a separate browser make REST calls without logging in. The
 * negative cases check that a wrong password, a locked account and a forged external token give no
 * JWT or show the error page. externalLoginToken builds the external token with jose4j, encrypted
 * with the application's own secret.
 */
package de.braretix.onx.authorization.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.account.shared.model.LoginInfoBean;

import de.braretix.ToroApplication;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.http.HttpResponse;

import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jwt.JwtClaims;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Log in with the login form or with the token of the external login service (ADFS); the JWT cookie then
 * carries the login to the GWT client's calls and, as header, to REST clients. Wrong passwords are refused, and too
 * many of them lock the account.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class LoginControllerTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void formLoginSetsTheJwtCookieAndTheClientSeesTheSession() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port);

        // Submits the login form with the person's real e-mail address and password.
        final HttpResponse<String> login = browser.login(person.getEmail(), person.getPassword());

        // A successful form login answers with a 302 redirect to /login/success, not with a page.
        assertThat(login.statusCode()).isEqualTo(302);
        assertThat(login.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/login/success"));
        assertThat(browser.jwt()).isNotNull();
        // checkForSession runs as a GWT-RPC call in the browser that just logged in, and must name
        // the same person.
        final LoginInfoBean info = new GwtRpc(browser).call(LoginController.class, "checkForSession");
        assertThat(info.getPerson().getId()).isEqualTo(person.getPersonId());
    }

    @Test
    void loginPageGetsItsConfigurationAndTheLegalAgreement() {
        final TestBrowser browser = new TestBrowser(_port);
        // accountActivationPossible is expected true because the opt-in activation setting is set
        // to true for this block.
        try (TestSettings settings = new TestSettings(_context).set("Settings/Registration/activation via opt-in enabled", "true")) {
            final HttpResponse<String> config = browser.get("/login/config");

            assertThat(config.statusCode()).isEqualTo(200);
            // Plain substring checks: the flag, and footerLinks as an array whose first element is
            // an object.
            assertThat(config.body()).contains("\"accountActivationPossible\":true").contains("\"footerLinks\":[{");
        }
        // Requested after the block, so this check does not depend on the setting.
        final HttpResponse<String> agreement = browser.get("/login/legalAgreement");
        assertThat(agreement.statusCode()).isEqualTo(200);
        assertThat(agreement.body()).contains("\"header\":").contains("\"text\":");
    }

    @Test
    void wrongPasswordIsRefused() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port);

        // The "not-" prefix guarantees a password different from the real one.
        final HttpResponse<String> login = browser.login(person.getEmail(), "not-" + person.getPassword());

        assertThat(login.statusCode()).isEqualTo(401);
        assertThat(browser.jwt()).isNull();
    }

    @Test
    void tooManyWrongPasswordsLockTheAccount() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port);
        // just.security.failedLogin.maxAttempts = 5: the sixth failure locks
        for (int i = 0; i < 6; i++) {
            // The failed attempts' answers are not checked; only the state they leave behind
            // matters.
            browser.login(person.getEmail(), "wrong-" + i);
        }

        // Even the right password is now refused with 401, which is how the lock shows.
        final HttpResponse<String> login = browser.login(person.getEmail(), person.getPassword());

        assertThat(login.statusCode()).isEqualTo(401);
        assertThat(browser.jwt()).isNull();
    }

    @Test
    void restClientLogsInWithTheJwtOfItsPerson() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);
        // A logged-in browser fetches the JWT of its person.
        final HttpResponse<String> jwt = browser.get("/api/v1/jwt");
        assertThat(jwt.statusCode()).isEqualTo(200);

        // The token comes back as a JSON string, so its quotes are stripped before a new browser
        // uses it.
        final TestBrowser restClient = new TestBrowser(_port).withJwt(jwt.body().replace("\"", ""));
        final HttpResponse<String> settings = restClient.get("/api/v1/person/" + person.getProfileId().asString() + "/settings");

        assertThat(settings.statusCode()).isEqualTo(200);
        // The same request from a browser without the JWT gets 401, so the JWT is what authorizes
        // it.
        assertThat(new TestBrowser(_port).get("/api/v1/person/" + person.getProfileId().asString() + "/settings")
                .statusCode()).isEqualTo(401);
    }

    @Test
    void externalLoginWithTheTokenOfTheLoginServiceLogsIn() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port);

        // A compact JWE is built from base64url parts joined by dots, so it can go into the query
        // string as it is.
        final HttpResponse<String> login = browser.get("/external/login?token=" + externalLoginToken(person));

        // Success is a redirect to /external/login/success, and the browser then holds a JWT.
        assertThat(login.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/external/login/success"));
        assertThat(browser.jwt()).isNotNull();
        // A token that cannot be decrypted does not log in; the answer's body contains
        // external-login-error.
        final HttpResponse<String> forged = new TestBrowser(_port).get("/external/login?token=forged");
        assertThat(forged.body()).contains("external-login-error");
    }

    /** The encrypted JWT with which the external login service (ADFS) hands a person over. */
    private String externalLoginToken(final TestPerson person) throws Exception {
        final JwtClaims claims = new JwtClaims();
        // The subject is the person's numeric id as a decimal string.
        claims.setSubject(String.valueOf(person.getPersonId().getId()));
        // The token expires five minutes from now, long enough for the request that follows.
        claims.setExpirationTimeMinutesInTheFuture(5);
        final JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setPayload(claims.toJson());
        // DIRECT uses the shared key itself as the content key, with no key wrapping;
        // AES_128_CBC_HMAC_SHA_256 then takes a 256-bit key, half for the HMAC and half for AES.
        jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.DIRECT);
        jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_128_CBC_HMAC_SHA_256);
        // The key is the application's own EXTERNAL_LOGIN_JWT_SECRET from SecretService, so the
        // server can decrypt the token.
        jwe.setKey(_context.getBean(SecretService.class).getSecretKey(SecretKeyName.EXTERNAL_LOGIN_JWT_SECRET));
        return jwe.getCompactSerialization();
    }

    @Test
    void authServerChecksCredentialsWithoutSeeingThePasswordHash() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser authServer = new TestBrowser(_port);

        // The internal endpoint takes username and password as JSON rather than as a form.
        final HttpResponse<String> user = authServer.json("POST", "/internal/auth/login",
                "{\"username\":\"" + person.getEmail() + "\",\"password\":\"" + person.getPassword() + "\"}");

        assertThat(user.statusCode()).isEqualTo(200);
        // The answer names the person by profile id and carries password as null.
        assertThat(user.body()).contains("\"profileId\":\"" + person.getProfileId().asString() + "\"")
                .contains("\"password\":null");
        // The call also sets a cookie whose name ends in the numeric person id.
        assertThat(authServer.cookie("just-trusted-" + person.getPersonId().getId())).isNotNull();
    }
}
