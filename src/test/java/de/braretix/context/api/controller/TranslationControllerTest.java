/*
 * Runs the whole application on a random port and drives translation over HTTP the way a logged-in
 * person would. Most tests first call loggedInWithDeeplKey. It registers a new tenant with the
 * given DeepL key both locally through TenantService and at the administration service, then logs
 * a fresh person of that tenant into a TestBrowser. The requests then go either to the context
 * translation API or to the workstream message endpoint. The json helper turns each successful
 * answer into a Jackson tree and fails the test, showing the body, when the status is not 200.
 */
package de.braretix.context.api.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPersons;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Translate content with DeepL, using the DeepL key of the tenant (pro keys go to the pro API, free keys
 * ending in ":fx" to the free one): texts through the context API, which remembers the person's target language, and
 * workstream messages through the REST API.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class TranslationControllerTest {

    /**
     * Only json uses this mapper, and only to parse response bodies, so one shared instance serves
     * all tests.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Base path of the context translation API; the workstream endpoint in the free-key test is
     * addressed by its own full path instead.
     */
    private static final String API = "/context/api/v1/translation";

    /**
     * The random port Spring chose for this run; every TestBrowser is built with it so requests
     * reach this test's server.
     */
    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private TenantService _tenantService;

    /**
     * Base URL of the administration service, read from the active test profile;
     * loggedInWithDeeplKey sends its PUT there.
     */
    @Value("${just-admin.internalApi.url}")
    private String _adminServiceUrl;

    @Test
    void textsAreTranslatedAndTheTargetLanguageIsRemembered() throws Exception {
        // The random UUID makes each key, and so each tenant, unique to this test; the "pro-"
        // prefix without the ":fx" suffix makes it a pro key.
        final TestBrowser browser = loggedInWithDeeplKey("pro-" + UUID.randomUUID());
        assertThat(json(browser.get(API + "/isEnabled")).asBoolean()).isTrue();
        // Before any translation the person has no remembered language, so the endpoint answers
        // with an empty body rather than a JSON value.
        assertThat(browser.get(API + "/preferredTranslationLanguage").body()).isEmpty();

        // Two texts, one without and one with sourceLanguage FR; the answer is a JSON array of
        // strings in request order, each expected as the target in hyphenated form in brackets
        // plus the text, e.g. EN_GB gives "[EN-GB] Hallo Welt".
        final JsonNode translated = json(browser.json("POST", API + "/translate?targetLanguage=EN_GB",
                "[{\"text\":\"Hallo Welt\"},{\"text\":\"Bonjour\",\"sourceLanguage\":\"FR\"}]"));
        assertThat(translated).extracting(JsonNode::asText).containsExactly("[EN-GB] Hallo Welt", "[EN-GB] Bonjour");
        // The translate call stored the target as the person's preference, and it comes back in
        // the request's underscore form EN_GB, not as EN-GB.
        assertThat(json(browser.get(API + "/preferredTranslationLanguage")).asText()).isEqualTo("EN_GB");
    }

    @Test
    void freeKeysTranslateWorkstreamMessagesAndTextsWithTheFreeApi() throws Exception {
        // The ":fx" suffix marks a free key, so both calls below are expected to go to the free
        // API.
        final TestBrowser browser = loggedInWithDeeplKey("free-" + UUID.randomUUID() + ":fx");

        // Unlike the context API, this endpoint takes a plain array of strings and the kebab-case
        // parameter target-language, and answers with objects holding text and
        // detected_source_language.
        final JsonNode translations = json(browser.json("POST", "/api/v1/workstream/message/translate?target-language=DE",
                "[\"Hello and welcome\",\"<p>The plan</p>\"]"));
        assertThat(translations).hasSize(2);
        assertThat(translations.get(0).path("text").asText()).isEqualTo("[DE] Hello and welcome");
        assertThat(translations.get(0).path("detected_source_language").asText()).isEqualTo("EN");
        // The markup of the second text is kept unchanged behind the prefix.
        assertThat(translations.get(1).path("text").asText()).isEqualTo("[DE] <p>The plan</p>");

        // The same free key also serves the context API, here with target FR.
        assertThat(json(browser.json("POST", API + "/translate?targetLanguage=FR", "[{\"text\":\"Hallo\"}]")).get(0)
                .asText()).isEqualTo("[FR] Hallo");
    }

    @Test
    void withoutAKeyTranslationIsOffAndRefusedAndDeeplErrorsAreReported() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        // This person is made by createPerson without a tenant argument, not through
        // loggedInWithDeeplKey, so no DeepL key is set up for it here.
        final TestBrowser withoutKey = new TestBrowser(_port).loginAs(persons.createPerson());
        assertThat(json(withoutKey.get(API + "/isEnabled")).asBoolean()).isFalse();
        final HttpResponse<String> refused = withoutKey.json("POST", API + "/translate?targetLanguage=DE",
                "[{\"text\":\"Hello\"}]");
        // A missing key is answered with status 500 and the error code as a JSON string, so the
        // expected body includes the quotes.
        assertThat(refused.statusCode()).isEqualTo(500);
        assertThat(refused.body()).isEqualTo("\"NOT_CONFIGURED\"");
        // The refused call stored no preferred language.
        assertThat(withoutKey.get(API + "/preferredTranslationLanguage").body()).isEmpty();

        // DeepL refuses texts beyond the quota of the key
        final TestBrowser withKey = loggedInWithDeeplKey("pro-" + UUID.randomUUID());
        // A single text of 500,001 characters; this error is reported the same way as
        // NOT_CONFIGURED, as status 500 with the quoted code as body.
        final HttpResponse<String> tooMuch = withKey.json("POST", API + "/translate?targetLanguage=DE",
                "[{\"text\":\"" + "a".repeat(500_001) + "\"}]");
        assertThat(tooMuch.statusCode()).isEqualTo(500);
        assertThat(tooMuch.body()).isEqualTo("\"QUOTA_EXCEEDED\"");
    }

    /**
     * A person of a new tenant with the DeepL key, made as TestPersons.createTenant makes tenants: in the program as its
     * tenant consumer does (TenantService) and in the administration service (the stand-in's PUT /tenants/{id}), so
     * that the tenant it publishes on just.tenants has the same key.
     */
    private TestBrowser loggedInWithDeeplKey(final String deeplKey) throws Exception {
        // A fresh random tenant id, so each call makes a new tenant and no key from another test
        // applies.
        final TenantId tenantId = new TenantId(UUID.randomUUID());
        final String name = "Tenant " + tenantId.getId();
        _tenantService.createOrUpdateTenant(tenantId, name, null, deeplKey);
        // The JSON body is built by concatenation, so name and key must hold no quotes or
        // backslashes; the UUID-based values of these tests never do.
        final HttpResponse<String> put = HttpClient.newHttpClient().send(HttpRequest
                .newBuilder(URI.create(_adminServiceUrl + "/tenants/" + tenantId.getId()))
                .header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString("{\"name\":\"" + name + "\",\"deeplKey\":\"" + deeplKey
                        + "\",\"managers\":[]}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        // The response body becomes the assertion's description, so a failed PUT shows the
        // service's message.
        assertThat(put.statusCode()).as(put.body()).isEqualTo(200);
        // The person is created in the new tenant and logged in, so this browser's requests run
        // under that tenant's key.
        return new TestBrowser(_port).loginAs(new TestPersons(_context).createPerson(tenantId));
    }

    /**
     * Checks for 200 before parsing and shows the body on failure, so callers only ever receive
     * trees of successful responses.
     */
    private static JsonNode json(final HttpResponse<String> response) throws Exception {
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return JSON.readTree(response.body());
    }
}
