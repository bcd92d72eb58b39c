/*
 * Fetches the client dictionary script from the i18n servlet with a locale query parameter and
 * checks its content type and one album entry, once for English and once for an unknown locale
 * that falls back to the default-language text.
 */
package de.braretix.onx.server.i18n;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;

/**
 * The dictionaries of the GWT client come as a script, in the asked language or else the platform's default
 * language.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class I18nServletTest {

    @LocalServerPort
    private int _port;

    @Test
    void dictionariesOfTheAskedLanguage() {
        final HttpResponse<String> script = new TestBrowser(_port).get(I18nServlet.PATH + "?locale=en");

        assertThat(script.statusCode()).isEqualTo(200);
        // Only the prefix is checked, so a charset suffix after the media type still passes.
        assertThat(script.headers().firstValue("Content-Type")).hasValueSatisfying(
                t -> assertThat(t).startsWith("application/javascript"));
        assertThat(script.body()).contains("window[\"AlbumConstants\"] = {", "\"albumDescription\": \"Album description\"");
    }

    @Test
    void unknownLanguageGetsTheDefaultLanguage() {
        final HttpResponse<String> script = new TestBrowser(_port).get(I18nServlet.PATH + "?locale=xx");

        // "xx" is no known language, so the entry must be the default-language text rather than
        // the English string of the test above.
        assertThat(script.body()).contains("\"albumDescription\": \"Albumbeschreibung\"");
    }
}
