/*
 * Boots the whole application on a random port and drives it over real HTTP through TestBrowser,
 * checking the host page and the calls the client makes right after loading it. Each test builds
 * its own person and browser from the Spring context, so the tests share no login state. The
 * settings test keeps its change inside a try-with-resources block.
 */
package com.ellebex.toro.server.resource;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellebex.toro.util.client.HostPropertiesController;

import de.braretix.ToroApplication;
import de.braretix.onx.polling.presentation.shared.PollingRemoteService;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.http.HttpResponse;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The host page of the web application starts the GWT client for a logged-in person (module, CKEditor, the
 * start script); the client then asks for the host properties, the server time and its polling interval, and loads
 * the dictionaries.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class HtmlScaffoldServletTest {

    /**
     * The port Spring Boot picked at startup; every TestBrowser in this class is pointed at it.
     */
    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void hostPageStartsTheClientOfTheLoggedInPerson() throws Exception {
        // The person is created through the application context before the browser logs in as it,
        // so the page is served to a known, logged-in user.
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        final HttpResponse<String> page = browser.get("/resource/html");

        assertThat(page.statusCode()).isEqualTo(200);
        // These markers are what the page needs to start the client: the context object, the
        // module script, the dictionary script URL, the mount element, the start call and the
        // editor script.
        assertThat(page.body()).contains("window.justContext").contains("toro/toro.nocache.js")
                .contains("resource/i18n?locale=").contains("<div id=\"just\">").contains("window.initGwt(")
                .contains("ckeditor/ckeditor.js");
        // The editor script that the page names must itself be served, or the page would load
        // without it.
        assertThat(browser.get("/ckeditor/ckeditor.js").statusCode()).isEqualTo(200);
        // The Location carries the full path including "/toro", so only its ending is compared.
        assertThat(browser.get("/").headers().firstValue("Location"))
                .hasValueSatisfying(l -> assertThat(l).endsWith("/toro/resource/html"));
        // The RPC helper is built on the logged-in browser, so every call below runs as the same
        // person.
        final GwtRpc rpc = new GwtRpc(browser);
        assertThat((Object) rpc.call(HostPropertiesController.class, "getHostPropertiesBean")).isNotNull();
        // The server time must lie within 60 seconds (60_000 ms) of the test's own clock.
        assertThat((Date) rpc.call(HostPropertiesController.class, "getServerDate")).isCloseTo(new Date(), 60_000);
        assertThat((Integer) rpc.call(PollingRemoteService.class, "getInterval")).isPositive();
        // The dictionary script for locale "en" is expected to assign into a property of window.
        assertThat(browser.get("/resource/i18n?locale=en").body()).contains("window[\"");
    }

    @Test
    void visitorWhoIsNotLoggedInIsSentToTheLoginPage() {
        final HttpResponse<String> page = new TestBrowser(_port).get("/resource/html");

        // An anonymous visitor is redirected with 302, not refused with 401.
        assertThat(page.statusCode()).isEqualTo(302);
        assertThat(page.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/login"));
    }

    @Test
    void withAdfsTheVisitorIsSentToTheAdfsLogin() {
        try (TestSettings settings = new TestSettings(_context).set("Settings/login/ADFS enabled", "true")) {
            final HttpResponse<String> page = new TestBrowser(_port).get("/resource/html");

            // With this setting the visitor gets a 200 page rather than a redirect, and the body
            // names the authentication path after "url=".
            assertThat(page.statusCode()).isEqualTo(200);
            assertThat(page.body()).contains("url=/authentication/adfs/authenticate");
        }
    }

    @Test
    void logoutParameterEndsTheLogin() {
        final TestBrowser browser = new TestBrowser(_port).loginAs(new TestPersons(_context).createPerson());

        final HttpResponse<String> page = browser.get("/resource/html?logout=true");

        assertThat(page.statusCode()).isEqualTo(302);
        // After the logout parameter the browser no longer holds a JWT.
        assertThat(browser.jwt()).isNull();
    }
}
