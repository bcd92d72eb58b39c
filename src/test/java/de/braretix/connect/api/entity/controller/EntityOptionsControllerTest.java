/*
 * Checks an entity's subscription option end to end against the server on its random port. Before
 * each test, two fresh persons of one new tenant are logged in, and one of them creates a group
 * over GWT-RPC. The state is always read back from the REST preview of the entity. It is changed
 * once through the REST PUT and once through the GWT-RPC service, and the test expects each change
 * to show in the same preview. A person who cannot see the group gets 200 from the PUT but stays
 * unsubscribed.
 */
package de.braretix.connect.api.entity.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.container.presentation.server.TestEntities;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.like.presentation.shared.LikeController;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Subscribe to an entity, through the REST API (PUT .../options/subscription) and the GWT-RPC service
 * LikeController.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class EntityOptionsControllerTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestBrowser _admin;
    private TestBrowser _reader;

    /**
     * Each test gets its own tenant, so persons and groups of other tests do not interfere. Both
     * persons share that tenant, which is what lets the reader see the admin's group in the first
     * test.
     */
    @BeforeEach
    void twoColleagues() {
        final TestPersons persons = new TestPersons(_context);
        final TenantId tenant = persons.createTenant();
        _admin = new TestBrowser(_port).loginAs(persons.createPerson(tenant));
        _reader = new TestBrowser(_port).loginAs(persons.createPerson(tenant));
    }

    /**
     * Loads the preview, walks its "options" array and returns the "currentState" of the first
     * entry whose type is SUBSCRIPTION. It returns null when there is no such entry. path() yields
     * a missing node instead of null, so a preview without "options" just gives an empty loop
     * rather than an exception.
     */
    private String subscription(final TestBrowser browser, final EntityId id) throws Exception {
        final JsonNode preview = JSON.readTree(browser.get("/api/v1/entity/" + id.asString() + "/preview").body());
        for (final JsonNode option : preview.path("options")) {
            if ("SUBSCRIPTION".equals(option.path("type").asText())) {
                return option.path("currentState").asText();
            }
        }
        return null;
    }

    @Test
    void aReaderSubscribesAndUnsubscribes() throws Exception {
        final EntityId group = new TestEntities(new GwtRpc(_admin)).create(EntityType.GROUP, TestEntities.uniqueName("Group"));
        // The creator starts out subscribed while the colleague starts unsubscribed, so every
        // later change is measured against these two states.
        assertThat(subscription(_admin, group)).isEqualTo("SUBSCRIBED");
        assertThat(subscription(_reader, group)).isEqualTo("UNSUBSCRIBED");

        // The body is a JSON string literal, hence the escaped quotes around the state name.
        final HttpResponse<String> put = _reader.json("PUT", "/api/v1/entity/" + group.asString() + "/options/subscription",
                "\"SUBSCRIBED_WITHOUT_MAIL\"");
        assertThat(put.statusCode()).isEqualTo(200);
        // The PUT answers with the new option state, and the next line checks that the preview
        // agrees with it.
        assertThat(JSON.readTree(put.body()).path("currentState").asText()).isEqualTo("SUBSCRIBED_WITHOUT_MAIL");
        assertThat(subscription(_reader, group)).isEqualTo("SUBSCRIBED_WITHOUT_MAIL");

        // Switches back through the GWT-RPC service, which takes a set of item ids rather than a
        // single one.
        new GwtRpc(_reader).call(LikeController.class, "setSubscriptionsState", ImmutableSet.<ItemId>of(group),
                SubscriptionState.UNSUBSCRIBED);
        assertThat(subscription(_reader, group)).isEqualTo("UNSUBSCRIBED");
    }

    @Test
    void nobodySubscribesToWhatHeCannotSee() throws Exception {
        // The three TestEntities.none() arguments are what the test relies on to keep this group
        // out of the reader's sight.
        final EntityId hidden = new TestEntities(new GwtRpc(_admin)).create(EntityType.GROUP,
                TestEntities.uniqueName("Hidden group"), TestEntities.none(), TestEntities.none(), TestEntities.none());

        final HttpResponse<String> put = _reader.json("PUT", "/api/v1/entity/" + hidden.asString() + "/options/subscription",
                "\"SUBSCRIBED\"");

        // A refusal here is not an error status: the expected answer is 200 with the state left at
        // UNSUBSCRIBED.
        assertThat(put.statusCode()).isEqualTo(200);
        assertThat(JSON.readTree(put.body()).path("currentState").asText()).isEqualTo("UNSUBSCRIBED");
    }
}
