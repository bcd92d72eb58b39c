/*
 * Checks that old footer and password paths answer with a 302 redirect to their new locations, and
 * that /outdatedBrowser serves its page directly. Requests are made without a login.
 */
package de.braretix.onx.common.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;

/**
 * Old links to the footer pages lead to the pages of the login front-end; an outdated browser gets its page.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class LegacyPathRedirectControllerTest {

    @LocalServerPort
    private int _port;

    /**
     * Each CSV row is a legacy path and the path its redirect must end in.
     */
    @ParameterizedTest
    @CsvSource({ "/terms, /login/terms", "/privacy, /login/privacy", "/imprint, /login/imprint", "/help, /login/help",
            "/press, /login/press", "/about, /login/about", "/articlesOfAssociation, /login/articlesOfAssociation",
            "/requestNewPassword, /account/password/requestNewPassword" })
    void legacyPathRedirectsToItsPage(final String legacyPath, final String target) {
        final HttpResponse<String> response = new TestBrowser(_port).get(legacyPath);

        assertThat(response.statusCode()).isEqualTo(302);
        // endsWith holds whether the Location header is absolute or relative.
        assertThat(response.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith(target));
    }

    @Test
    void outdatedBrowserGetsItsPage() {
        final HttpResponse<String> response = new TestBrowser(_port).get("/outdatedBrowser");

        // Served directly with 200, not redirected.
        assertThat(response.statusCode()).isEqualTo(200);
        assertThat(response.body()).contains("<title>Outdated browser</title>");
    }
}
