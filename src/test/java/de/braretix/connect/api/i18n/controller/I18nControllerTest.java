/*
 * Exercises the translation endpoint over HTTP, both in its plain JSON form and in its script form
 * that wraps the same JSON in a variable assignment. The JSON is keyed by language, then
 * namespace, then the text keys. One test writes a locale file under the configured i18n.json.path
 * directory for a fresh namespace and checks that its texts are merged into the generated ones.
 * The language parameter is mandatory.
 */
package de.braretix.connect.api.i18n.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;

/**
 * The front-ends load their texts as JSON or as a script that sets a global variable.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class I18nControllerTest {

    @LocalServerPort
    private int _port;

    /**
     * Directory the server reads locale files from; the third test writes into it.
     */
    @Value("${i18n.json.path}")
    private String _localesPath;

    @Test
    void translationHasTheTextsOfEveryAskedLanguage() throws Exception {
        // Several languages go into one lng value separated by a space (%20), and the answer holds
        // one top-level key per language, here "en" and "de".
        final HttpResponse<String> response = new TestBrowser(_port).get("/api/v1/i18n/translation?lng=en%20de");

        assertThat(response.statusCode()).isEqualTo(200);
        final JsonNode json = new ObjectMapper().readTree(response.body());
        // at() takes a JSON Pointer; a missing path gives a missing node whose asText() is empty,
        // so a wrong structure fails the equality check instead of throwing.
        assertThat(json.at("/en/translation/footerPages/terms").asText()).isEqualTo("Terms of use");
        assertThat(json.at("/de/translation/footerPages/terms").asText()).isEqualTo("Nutzungsbedingungen");
    }

    @Test
    void scriptSetsTheNamedVariable() throws Exception {
        final HttpResponse<String> response = new TestBrowser(_port).get("/api/v1/i18n/translation/myTexts.js?lng=en");

        assertThat(response.statusCode()).isEqualTo(200);
        // hasValueSatisfying also fails when the header is absent; startsWith leaves room for a
        // charset suffix after the media type.
        assertThat(response.headers().firstValue("Content-Type")).hasValueSatisfying(
                t -> assertThat(t).startsWith("application/javascript"));
        assertThat(response.body()).startsWith("var myTexts = ");
        // Strips the prefix and a trailing semicolon with any whitespace, so "var myTexts =
        // {...};\n" becomes "{...}", which can then be parsed as JSON.
        final String json = response.body().substring("var myTexts = ".length()).replaceAll(";\\s*$", "");
        assertThat(new ObjectMapper().readTree(json).at("/en/translation/footerPages/privacy").asText()).isEqualTo("Privacy");
    }

    @Test
    void aLocaleFileChangesSomeOfTheGeneratedTexts() throws Exception {
        // A random namespace without hyphens gives a file name that no other run or existing
        // namespace uses.
        final String namespace = "texts" + UUID.randomUUID().toString().replace("-", "");
        final Path file = Paths.get(_localesPath, namespace + "_en.json");
        Files.createDirectories(file.getParent());
        // The file overrides only the terms text; privacy is deliberately left out.
        Files.writeString(file, "{\"footerPages\":{\"terms\":\"Our terms\"}}");
        try {
            final HttpResponse<String> response = new TestBrowser(_port).get("/api/v1/i18n/translation?lng=en&ns=" + namespace);

            assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
            final JsonNode json = new ObjectMapper().readTree(response.body());
            assertThat(json.at("/en/" + namespace + "/footerPages/terms").asText()).isEqualTo("Our terms");
            // Privacy still comes from the generated texts although the file lacks it, which shows
            // the file is merged over them rather than replacing them.
            assertThat(json.at("/en/" + namespace + "/footerPages/privacy").asText()).isEqualTo("Privacy");
        } finally {
            // Deleting the file in finally keeps it from leaking into later tests even when an
            // assertion fails; the created directories stay.
            Files.delete(file);
        }
    }

    @Test
    void languageIsRequired() {
        // Without lng the request is refused with 400 instead of returning an empty translation.
        assertThat(new TestBrowser(_port).get("/api/v1/i18n/translation").statusCode()).isEqualTo(400);
    }
}
