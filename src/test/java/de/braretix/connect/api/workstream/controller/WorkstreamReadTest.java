package de.braretix.connect.api.workstream.controller;

import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.createGroup;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.post;
import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.presentation.shared.EntityMemberController;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.presentation.shared.LikeController;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.menu.presentation.shared.model.FrontendWorkstreamReadEntries;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Read workstreams - the feed of an item page by page, single messages, unread counters and marking a
 * workstream read (REST and the GWT menu); the start page's workstream shows what its person subscribed to.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class WorkstreamReadTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPerson _anna;
    private TestPerson _bob;
    private TestBrowser _annaBrowser;
    private TestBrowser _bobBrowser;
    private String _group;

    @BeforeEach
    void setUp() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        _anna = persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        _bob = persons.createPerson(_anna.getTenantId());
        _bobBrowser = new TestBrowser(_port).loginAs(_bob);
        _group = createGroup(_annaBrowser, _anna, "Reading group " + UUID.randomUUID());
    }

    @Test
    void aColleagueReadsTheFeedPageByPageAndItCountsAsRead() throws Exception {
        final List<String> posted = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            posted.add(post(_annaBrowser, _group, "Message " + i));
        }
        assertThat(unread(_bobBrowser, _group)).isEqualTo(3);

        final JsonNode firstPage = json(_bobBrowser.get("/api/v1/workstream/" + _group + "?limit=2"));
        assertThat(ids(firstPage)).containsExactly(posted.get(2), posted.get(1));
        assertThat(firstPage.path("hasMore").asBoolean()).isTrue();
        assertThat(firstPage.path("title").asText()).startsWith("Reading group");
        // reading the workstream marks it read
        assertThat(unread(_bobBrowser, _group)).isZero();

        final String offset = new DateTime(firstPage.path("messages").get(1).path("modifyDate").asLong(), DateTimeZone.UTC)
                .toString();
        final JsonNode secondPage = json(_bobBrowser.get("/api/v1/workstream/" + _group + "?limit=2&offset="
                + URLEncoder.encode(offset, StandardCharsets.UTF_8)));
        assertThat(ids(secondPage)).containsExactly(posted.get(0));
        assertThat(secondPage.path("hasMore").asBoolean()).isFalse();

        final JsonNode single = json(_bobBrowser.get("/api/v1/workstream/message/" + posted.get(0)));
        assertThat(single.path("text").asText()).isEqualTo("Message 1");

        final String since = new DateTime(DateTimeZone.UTC).minusHours(1).toString();
        final JsonNode latest = json(_bobBrowser.get("/api/v1/workstream/" + _group + "/messages/latest?since="
                + URLEncoder.encode(since, StandardCharsets.UTF_8)));
        assertThat(latest.size()).isEqualTo(3);

        assertThat(json(_bobBrowser.get("/api/v1/workstream/" + _group + "/visibility")).path("visibility").asText())
                .isEqualTo("UNDEFINED");
    }

    @Test
    void theGwtMenuMarksWorkstreamsRead() throws Exception {
        post(_annaBrowser, _group, "Unread for the menu");
        final ItemId group = EntityId.parse(_group);
        final GwtRpc rpc = new GwtRpc(_bobBrowser);

        final FrontendWorkstreamReadEntries before = rpc.call(MenuRemoteService.class, "getWorkstreamReadEntries",
                ImmutableMap.<ItemId, WorkstreamReadClientModel> of(), ImmutableSet.of(group));
        assertThat(isRead(before, group)).isFalse();

        rpc.call(MenuRemoteService.class, "markWorkstreamRead", group);

        final FrontendWorkstreamReadEntries after = rpc.call(MenuRemoteService.class, "getWorkstreamReadEntries",
                ImmutableMap.<ItemId, WorkstreamReadClientModel> of(), ImmutableSet.of(group));
        assertThat(isRead(after, group)).isTrue();
    }

    @Test
    void theStartpageFeedIsTheOwnersAndStrangersSeeNothing() throws Exception {
        final HttpResponse<String> startpage = _annaBrowser.get("/api/v1/workstream");
        assertThat(startpage.statusCode()).as(startpage.body()).isEqualTo(200);
        assertThat(json(startpage).path("id").asText()).isEqualTo("STARTPAGE," + _anna.getPersonId().getId());

        final String messageId = post(_annaBrowser, _group, "Only for the tenant");
        final TestBrowser stranger = new TestBrowser(_port).loginAs(new TestPersons(_context).createPerson());
        assertThat(stranger.get("/api/v1/workstream/" + _group).statusCode()).isEqualTo(403);
        assertThat(stranger.get("/api/v1/workstream/message/" + messageId).statusCode()).isEqualTo(403);
    }

    @Test
    void theStartpageShowsTheSubscribedGroupUntilTheSubscriptionEnds() throws Exception {
        final EntityId group = EntityId.parse(_group);
        final GwtRpc rpc = new GwtRpc(_bobBrowser);
        rpc.call(EntityMemberController.class, "joinEntity", group);
        final StartpageId startpage = _bob.getPersonId().asStartpageId();
        final String first = post(_annaBrowser, _group, "Group news 1");
        final String own = post(_bobBrowser, startpage.asString(), "On my start page");
        final String second = post(_annaBrowser, _group, "Group news 2");

        final FrontendWorkstreamReadEntries entries = rpc.call(MenuRemoteService.class, "getWorkstreamReadEntries",
                ImmutableMap.<ItemId, WorkstreamReadClientModel> of(), ImmutableSet.<ItemId> of(startpage));
        assertThat(isRead(entries, startpage)).isFalse();
        // (then the group's activity messages, such as bob's joining)
        assertThat(ids(json(_bobBrowser.get("/api/v1/workstream")))).startsWith(second, own, first);

        rpc.call(LikeController.class, "setSubscriptionsState", ImmutableSet.<ItemId> of(group),
                SubscriptionState.UNSUBSCRIBED);
        final String later = post(_annaBrowser, _group, "Group news 3");
        assertThat(ids(json(_bobBrowser.get("/api/v1/workstream")))).containsExactly(own);
        assertThat(ids(json(_bobBrowser.get("/api/v1/workstream/" + _group)))).startsWith(later, second, first);
    }

    private static boolean isRead(final FrontendWorkstreamReadEntries entries, final ItemId itemId) {
        return entries.getReadEntries().get(itemId).isRead();
    }

    private static int unread(final TestBrowser browser, final String workstreamId) throws Exception {
        final JsonNode counts = json(browser.get("/api/v1/workstream/unread?workstreamId=" + workstreamId));
        assertThat(counts.size()).as(counts.toString()).isEqualTo(1);
        return counts.elements().next().asInt();
    }

    private static List<String> ids(final JsonNode workstream) {
        final List<String> ids = new ArrayList<>();
        workstream.path("messages").forEach(m -> ids.add(m.path("id").asText()));
        return ids;
    }

    private static JsonNode json(final HttpResponse<String> response) throws Exception {
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return JSON.readTree(response.body());
    }
}
