/*
 * Integration tests for rebuilding the search index. Each test logs in a SUPERADMIN; most create a
 * person with a unique last name and wait until a search finds him and the index queues are empty.
 * They then delete his document directly through the Solr write client and check that a reindex
 * brings it back; the reindex is started through the connect API, the back-office RPC or the
 * internal admin API. A non-administrator is refused and the document stays missing. Each of the
 * three learning-to-rank RPCs must report success.
 */
package de.braretix.connect.api.search.controller;

import static de.braretix.connect.api.search.controller.SearchTest.awaitHits;
import static de.braretix.connect.api.search.controller.SearchTest.hits;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellebex.toro.admin.presentation.client.AdminController;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.UUID;

import javax.sql.DataSource;

import org.apache.solr.client.solrj.SolrClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * Maintaining the search index: administrators rebuild it (connect API, the back office's GWT-RPC,
 * the internal admin API), the index queue brings the documents back, and the learning-to-rank operations of the
 * search service are triggered.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class SearchIndexTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * This is the client the index writer uses, so a delete followed by commit removes the
     * document from the index that the searches read.
     */
    @Autowired
    @Qualifier("writeSolrServer")
    private SolrClient _solr;

    private TestPersons _persons;
    private TestBrowser _admin;
    private TestPerson _bob;
    /**
     * _name and _bob are set by createIndexedBob, so they only hold values in tests that call it
     * first.
     */
    private String _name;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _admin = new TestBrowser(_port).loginAs(_persons.grantRoles(_persons.createPerson(), "SUPERADMIN"));
    }

    @Test
    void reindexBringsBackALostDocument() throws Exception {
        createIndexedBob();
        loseBob();

        // The connect reindex answers 200; awaitHits then polls, because the document comes back
        // after the answer.
        assertThat(_admin.json("POST", "/api/v1/search/reindex", null).statusCode()).isEqualTo(200);

        assertThat(awaitHits(_admin, _name)).containsExactly(_bob.getProfileId().asString());
    }

    @Test
    void backOfficeAndInternalApiReindexProfiles() throws Exception {
        createIndexedBob();
        loseBob();
        // The back-office RPC reindexes only the PROFILE item type.
        new GwtRpc(_admin).call(AdminController.class, "reindex", ImmutableSet.of(ItemType.PROFILE), false);
        assertThat(awaitHits(_admin, _name)).containsExactly(_bob.getProfileId().asString());

        // Every route starts again from a lost document, so each assertion proves that this route
        // alone restored it. The internal API answers 204 and takes PROFILES or ALL in the path.
        loseBob();
        assertThat(_admin.json("POST", "/internal/admin/reindex/PROFILES", null).statusCode()).isEqualTo(204);
        assertThat(awaitHits(_admin, _name)).containsExactly(_bob.getProfileId().asString());

        loseBob();
        assertThat(_admin.json("POST", "/internal/admin/reindex/ALL", null).statusCode()).isEqualTo(204);
        assertThat(awaitHits(_admin, _name)).containsExactly(_bob.getProfileId().asString());
    }

    @Test
    void onlyAnAdministratorReindexes() throws Exception {
        createIndexedBob();
        loseBob();
        final TestBrowser anna = new TestBrowser(_port).loginAs(_persons.createPerson());

        assertThat(anna.json("POST", "/api/v1/search/reindex", null).statusCode()).isEqualTo(403);
        // The RPC is refused with PermissionDeniedException, here with a null type set.
        assertThrows(PermissionDeniedException.class,
                () -> new GwtRpc(anna).call(AdminController.class, "reindex", null, true));
        assertThrows(PermissionDeniedException.class, () -> new GwtRpc(anna).call(AdminController.class, "searchLTRTrain"));

        // A fixed 6 s wait gives any rebuild the refused calls might have started time to show up.
        // An empty result afterwards shows that none ran.
        Thread.sleep(6000);
        assertThat(hits(_admin, _name)).isEmpty();
    }

    @Test
    void learningToRankOperationsAreTriggered() throws Exception {
        final GwtRpc rpc = new GwtRpc(_admin);
        // Each operation must return a successful result; its message goes into the failure text.
        for (final String operation : new String[] { "searchLTRTrain", "searchLTRReset", "searchLTRUpdateUpcomingFeatures" }) {
            final LearnToRankTriggerResult result = rpc.call(AdminController.class, operation);
            assertThat(result.isSuccessful()).as(operation + ": " + result.getMessage()).isTrue();
        }
    }

    /** Bob, in a tenant of his own, with a unique last name, which the administrator finds once the index has him. */
    private void createIndexedBob() throws Exception {
        // Zx plus ten hex characters of a random UUID gives a last name that in practice no other
        // profile has, so a search for it returns only bob.
        _name = "Zx" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        // Bob gets a tenant of his own, so the assertion below depends on the SUPERADMIN's search
        // reaching other tenants.
        _bob = _persons.createPerson(_persons.createTenant(), model -> model.setLastname(_name));
        assertThat(awaitHits(_admin, _name)).containsExactly(_bob.getProfileId().asString());
        // Without this wait, a late queued update for bob could re-add his document after loseBob
        // deleted it, and a test could pass without any reindex.
        awaitEmptyQueues();
    }

    /** Waits until the queues that bring changes into the index are empty: bob's later changes are indexed. */
    private void awaitEmptyQueues() throws InterruptedException {
        final JdbcTemplate jdbc = new JdbcTemplate(_context.getBean(DataSource.class));
        // Sums the three queue tables every 500 ms, at most 60 times (about 30 s), and returns
        // without failing if they never empty.
        for (int i = 0; i < 60 && jdbc.queryForObject("SELECT (SELECT count(*) FROM search_index_queue)"
                + " + (SELECT count(*) FROM update_event_queue) + (SELECT count(*) FROM item_visibility_event)",
                Long.class) > 0; i++) {
            Thread.sleep(500);
        }
    }

    /** Removes bob's document from the index, as a lost or broken index would. */
    private void loseBob() throws Exception {
        // The index keys bob's document by his profile id, the same string the hits return. The
        // commit makes the delete visible before the search runs.
        _solr.deleteById(_bob.getProfileId().asString());
        _solr.commit();
        assertThat(hits(_admin, _name)).isEmpty();
    }
}
