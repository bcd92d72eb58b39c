/*
 * Integration tests of full-text search and suggestions. setUp creates anna and, in her tenant,
 * bob with a random last name. Indexing runs asynchronously, so tests poll with awaitHits before
 * they assert. The static helpers awaitHits and hits query the connect search endpoint, return
 * teaser ids, and are also imported by the index tests. Other tests call the search controller
 * through GwtRpc for paging, provider lists and feedback tracking; the tracking is read back from
 * a Kafka topic.
 */
package de.braretix.connect.api.search.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.kafka.impl.KafkaTopics;
import de.braretix.onx.searchnew.presentation.shared.CommonSearchRemoteService;
import de.braretix.onx.searchnew.presentation.shared.SearchController;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Full-text search and suggestions over the search index (connect API and the GWT-RPC of the search
 * page): people find the persons of their tenant by name and by searchable profile attributes, never those of
 * other tenants; the external search providers are offered beside the platform's own.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class SearchTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * searchableProfileAttributeIsFound reads this configuration first and writes the same text
     * back in finally, so the added section does not outlive the test.
     */
    private static final String CONFIGURATION = "/profile/api/v1/attributes/configuration";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPersons _persons;
    private String _name;
    private TestPerson _anna;
    private TestPerson _bob;
    private TestBrowser _annaBrowser;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        // Zy plus ten hex characters keeps the name apart from the Zx names of the index tests and
        // from other runs.
        _name = "Zy" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        _anna = _persons.createPerson();
        // Bob shares anna's tenant and carries the unique name, so anna's searches for it should
        // find only him.
        _bob = _persons.createPerson(_anna.getTenantId(), model -> model.setLastname(_name));
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
    }

    @Test
    void colleagueIsFoundAndSuggestedByName() throws Exception {
        // Waits for indexing first. The suggest and RPC calls below do not retry, so they rely on
        // the document already being in the index.
        assertThat(awaitHits(_annaBrowser, _name)).containsExactly(_bob.getProfileId().asString());

        // Suggest gets only the first eight characters, a prefix of the name, and the highlighted
        // name must contain [hl] markers.
        final JsonNode suggest = JSON.readTree(_annaBrowser.get("/api/v1/search/suggest?query=" + _name.substring(0, 8)).body());
        assertThat(ids(suggest.path("teasers"))).containsExactly(_bob.getProfileId().asString());
        assertThat(suggest.path("teasers").get(0).path("htmlHighlightedName").asText()).contains("[hl]");

        final GwtRpc rpc = new GwtRpc(_annaBrowser);
        // Profile search with the JUCO_ID provider; the arguments 0 and 10 ask for the first ten
        // hits. The total is 1 because the name is unique.
        final SearchResult<FederatedSearchResultEntry> result = rpc.call(SearchController.class, "search",
                new SearchParameters(_name, StaticFilterType.PROFILES, null, null, null, null, null, SearchProviderId.JUCO_ID,
                        null), 0, 10, null);
        assertThat(result.getNumberOfResults()).isEqualTo(1);
        // The RPC suggestion expects the name as Test followed by the last name; Test is the first
        // name the test persons carry here.
        final SearchResult<SuggestModel<?, ?>> suggestions = rpc.call(CommonSearchRemoteService.class, "suggest",
                _name.substring(0, 8), null, null, ImmutableSet.<FilterType>of(StaticFilterType.PROFILES), null, 0, 10);
        assertThat(suggestions.getResults()).extracting(SuggestModel.NAME::apply).containsExactly("Test " + _name);
        final ImmutableSet<FilterType> filterTypes = rpc.call(SearchController.class, "getOrderedSearchFilterTypes");
        assertThat(filterTypes).contains(StaticFilterType.PROFILES);
    }

    @Test
    void theLastPageOfHitsHasNoMoreResults() throws Exception {
        // A second person with the same last name gives the query exactly two hits.
        _persons.createPerson(_anna.getTenantId(), model -> model.setLastname(_name));
        // Polls until both hits are indexed, at most 60 times 500 ms. awaitHits would already stop
        // at one hit, so it cannot be used here.
        for (int i = 0; i < 60 && hits(_annaBrowser, _name).size() < 2; i++) {
            Thread.sleep(500);
        }
        // Asks for one hit starting after the first; with two hits in total that is the last page.
        // SearchResult keeps hasMoreResults false unless it is set, so false is expected.
        final SearchResult<FederatedSearchResultEntry> lastPage = new GwtRpc(_annaBrowser).call(SearchController.class,
                "search", new SearchParameters(_name, StaticFilterType.PROFILES, null, null, null, null, null,
                        SearchProviderId.JUCO_ID, null), 1, 1, null);
        assertThat(lastPage.getNumberOfResults()).isEqualTo(2);
        assertThat(lastPage.getResults()).hasSize(1);
        assertThat(lastPage.hasMoreResults()).isFalse();
    }

    @Test
    void personOfAnotherTenantIsNotFound() throws Exception {
        // The stranger is created only once bob is searchable for anna, so an empty result points
        // to the tenant filter and not to indexing lag.
        awaitHits(_annaBrowser, _name);
        final TestBrowser stranger = new TestBrowser(_port).loginAs(_persons.createPerson());

        assertThat(hits(stranger, _name)).isEmpty();
        assertThat(ids(JSON.readTree(stranger.get("/api/v1/search/suggest?query=" + _name).body()).path("teasers"))).isEmpty();
    }

    @Test
    void searchableProfileAttributeIsFound() throws Exception {
        final TestBrowser admin = new TestBrowser(_port).loginAs(_persons.grantRoles(_persons.createPerson(), "SUPERADMIN"));
        final String before = admin.get(CONFIGURATION).body();
        final String attribute = "skill" + UUID.randomUUID().toString().substring(0, 8);
        try {
            // Adds a section with one TEXT attribute marked SEARCH, visible to logged-in persons.
            // The section is named s plus the attribute name, and bob's write below uses that name
            // in its path.
            assertThat(admin.json("PUT", CONFIGURATION, withSection(before, "{\"type\":\"DEFAULT\",\"name\":\"s" + attribute
                    + "\",\"attributes\":[{\"type\":\"TEXT\",\"name\":\"" + attribute + "\",\"searchable\":\"SEARCH\"}],"
                    + "\"visibleFor\":[\"LOGGED_IN\"],\"availableFor\":[\"LOGGED_IN\"]}")).statusCode()).isEqualTo(200);
            // Bob's profile is indexed before his attribute is set, so the later hit for the value
            // must come from the attribute update.
            awaitHits(_annaBrowser, _name);
            final String value = "Quantum" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);

            final TestBrowser bob = new TestBrowser(_port).loginAs(_bob);
            assertThat(bob.json("POST", "/profile/api/v1/" + _bob.getProfileId().asString() + "/attributes/s" + attribute,
                    "{\"attributes\":[{\"name\":\"" + attribute + "\",\"type\":\"TEXT\",\"values\":[\"" + value + "\"]}]}")
                    .statusCode()).isEqualTo(200);

            // The value alone must lead to bob's profile, so searchable attributes reach the
            // full-text index.
            assertThat(awaitHits(_annaBrowser, value)).containsExactly(_bob.getProfileId().asString());
        } finally {
            // Restores the original configuration even when an assertion fails; the answer is not
            // checked.
            admin.json("PUT", CONFIGURATION, before);
        }
    }

    @Test
    void externalProvidersAreOfferedBesideThePlatformSearch() throws Exception {
        final ImmutableList<SearchProvider> providers = new GwtRpc(_annaBrowser).call(SearchController.class,
                "getAvailableSearchProvider");

        // The platform's own provider comes first, and one with id opensearch is among the rest.
        assertThat(providers).extracting(p -> p.getId().getId()).startsWith(SearchProviderId.JUCO_ID.getId())
                .contains("opensearch");
        // Queries the opensearch provider with no filter type; a positive total shows that the
        // external provider answered with hits.
        final SearchResult<FederatedSearchResultEntry> external = new GwtRpc(_annaBrowser).call(SearchController.class,
                "search", new SearchParameters("toro", null, null, null, null, null, null, new SearchProviderId("opensearch"),
                        null), 0, 5, null);
        assertThat(external.getNumberOfResults()).isPositive();
    }

    @Test
    void openingAResultIsTrackedForLearningToRank() throws Exception {
        final String trackingId = "tracking-" + UUID.randomUUID();
        final GwtRpc rpc = new GwtRpc(_annaBrowser);
        // The first feedback call is sorted by relevance; the second uses a suffixed tracking id
        // and activity sorting, and must not be tracked.
        rpc.call(SearchController.class, "trackFeedback", trackingId, _bob.getProfileId().asString(),
                SearchTrackingAction.USER_OPEN_RESULT, SortType.RELEVANCE);
        // only relevance-sorted searches are tracked
        rpc.call(SearchController.class, "trackFeedback", trackingId + "-activity", _bob.getProfileId().asString(),
                SearchTrackingAction.USER_OPEN_RESULT, SortType.ACTIVITY);

        final List<JsonNode> tracked = new ArrayList<>();
        // A consumer group named after the unique tracking id that starts at the earliest offset.
        // It therefore reads records sent before it subscribed. Keys and values are read as
        // strings.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.<String, Object>of(
                ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092",
                ConsumerConfig.GROUP_ID_CONFIG, trackingId,
                ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest",
                ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class,
                ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class))) {
            consumer.subscribe(List.of(KafkaTopics.SEARCH_LTR_TRACKING_TOPIC));
            final long until = System.currentTimeMillis() + 20_000;
            // Polls for up to 20 s until a record whose key starts with the tracking id arrives.
            // The prefix filters out other tests' records but also matches the -activity id.
            while (System.currentTimeMillis() < until && tracked.isEmpty()) {
                for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    if (record.key() != null && record.key().startsWith(trackingId)) {
                        tracked.add(JSON.readTree(record.value()));
                    }
                }
            }
            // One more 1 s poll after the first match can catch a late activity record, so the
            // size check below can show that none was sent.
            for (final ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(1000))) {
                if (record.key() != null && record.key().startsWith(trackingId)) {
                    tracked.add(JSON.readTree(record.value()));
                }
            }
        }
        // Exactly one record: the relevance-sorted feedback, with none for the activity-sorted
        // one.
        assertThat(tracked).hasSize(1);
        assertThat(tracked.get(0).path("type").asText()).isEqualTo("USER_OPEN_RESULT");
        assertThat(tracked.get(0).path("searchTrackingId").asText()).isEqualTo(trackingId);
        assertThat(tracked.get(0).path("searchResultId").asText()).isEqualTo(_bob.getProfileId().asString());
    }

    /** The ids of the search hits, asked again until the index has the expected one (at most 30 s). */
    static List<String> awaitHits(final TestBrowser browser, final String query) throws Exception {
        // Tries up to 60 times, 500 ms apart, and returns the first non-empty list. After the last
        // try it returns one final search, empty or not, so the caller's assertion shows what was
        // found.
        for (int i = 0; i < 60; i++) {
            final List<String> hits = hits(browser, query);
            if (!hits.isEmpty()) {
                return hits;
            }
            Thread.sleep(500);
        }
        return hits(browser, query);
    }

    /** The profile attributes configuration (as the GET answers it) with one more section. */
    private static String withSection(final String configuration, final String section) throws Exception {
        // The GET answer is an object; the new section is appended to its sections array, which
        // withArray creates if it is missing.
        final ObjectNode result = (ObjectNode) JSON.readTree(configuration);
        result.withArray("sections").add(JSON.readTree(section));
        return JSON.writeValueAsString(result);
    }

    static List<String> hits(final TestBrowser browser, final String query) throws Exception {
        return hits(browser, query, "ALL");
    }

    /** The ids of the hits of the search with the type filter (ALL, DOCUMENTS, CHATS, ...). */
    static List<String> hits(final TestBrowser browser, final String query, final String type) throws Exception {
        // The query is URL-encoded as UTF-8, but type is passed as it is, so it must be a plain
        // name.
        final JsonNode result = JSON.readTree(browser.get("/api/v1/search?query="
                + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&type=" + type).body());
        return ids(result.path("teasers"));
    }

    /**
     * Collects the id of each teaser; missing teasers give an empty list, because path yields a
     * node with no elements.
     */
    private static List<String> ids(final JsonNode teasers) {
        final List<String> result = new ArrayList<>();
        teasers.forEach(t -> result.add(t.path("id").asText()));
        return result;
    }
}
