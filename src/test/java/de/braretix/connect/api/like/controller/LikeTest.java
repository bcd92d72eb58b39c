/*
 * Tests likes on a workstream posting through the REST API and the GWT-RPC service, reusing
 * createGroup and post from WorkstreamPostingTest. Before each test, two persons of one tenant are
 * logged in, and the first creates a group and posts in it. The posting id is kept as a string: it
 * goes straight into the REST paths and is parsed into a WorkstreamMessageId for GWT-RPC. The REST
 * answers identify likers by profile id, the GWT likers list by person id.
 */
package de.braretix.connect.api.like.controller;

import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.createGroup;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.post;
import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.presentation.shared.LikeController;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Like items and list their likers (REST API and GWT client).
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class LikeTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPersons _persons;
    private TestPerson _anna;
    private TestPerson _bob;
    private TestBrowser _annaBrowser;
    private TestBrowser _bobBrowser;
    /**
     * Id string of the posting created in setUp, shared by all tests.
     */
    private String _posting;

    @BeforeEach
    void setUp() throws Exception {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        _bob = _persons.createPerson(_anna.getTenantId());
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        _bobBrowser = new TestBrowser(_port).loginAs(_bob);
        _posting = post(_annaBrowser, createGroup(_annaBrowser, _anna, "Like group " + UUID.randomUUID()), "Like me");
    }

    @Test
    void likeShowsUpForOthersAndCanBeTakenBack() throws Exception {
        // The body "true" is a JSON boolean; json() fails the test unless the answer is 200.
        final JsonNode liked = json(_bobBrowser.json("PUT", "/api/v1/like/" + _posting, "true"));
        assertThat(liked.path("likeCount").asInt()).isEqualTo(1);
        assertThat(liked.path("iLike").asBoolean()).isTrue();

        final JsonNode seenByAnna = json(_annaBrowser.get("/api/v1/like/" + _posting));
        // iLike is per viewer: the author sees false although the count is 1.
        assertThat(seenByAnna.path("iLike").asBoolean()).isFalse();
        // recentLikers carries profile ids, so it is compared with the liker's profile id.
        assertThat(seenByAnna.path("recentLikers").get(0).path("id").asText()).isEqualTo(_bob.getProfileId().asString());
        final JsonNode likers = json(_annaBrowser.get("/api/v1/like/" + _posting + "/likers"));
        assertThat(likers).hasSize(1);
        assertThat(likers.get(0).path("id").asText()).isEqualTo(_bob.getProfileId().asString());

        final JsonNode unliked = json(_bobBrowser.json("PUT", "/api/v1/like/" + _posting, "false"));
        assertThat(unliked.path("likeCount").asInt()).isZero();
        // After the unlike, the likers list is an empty JSON array.
        assertThat(json(_annaBrowser.get("/api/v1/like/" + _posting + "/likers"))).isEmpty();
    }

    @Test
    void theGwtClientLikesAndListsLikers() throws Exception {
        // Turns the REST id string into the item id type that the GWT-RPC methods take.
        final ItemId posting = WorkstreamMessageId.parse(_posting);
        final GwtRpc bob = new GwtRpc(_bobBrowser);
        final LikeStatus status = bob.call(LikeController.class, "setLikeAndSubscription", posting, true);
        assertThat(status.getLikeCount()).isEqualTo(1);

        final GwtRpc anna = new GwtRpc(_annaBrowser);
        // getLikes takes a set of item ids and answers with a map keyed by those same ids.
        final Map<ItemId, LikeStatus> likes = anna.call(LikeController.class, "getLikes", ImmutableSet.of(posting));
        assertThat(likes.get(posting).getLikeCount()).isEqualTo(1);
        assertThat(((LikeStatus) anna.call(LikeController.class, "getLike", posting)).isDoILike()).isFalse();
        final ListAndCountAndIndex<PersonTeaserModel> likers = anna.call(LikeController.class, "getAllLikers", posting, 0, 10);
        // The GWT likers list carries person ids, unlike the profile ids of the REST answers.
        assertThat(likers).extracting(PersonTeaserModel::getId).containsExactly(_bob.getPersonId());
    }

    @Test
    void aMissingValueAndStrangersAreRefused() throws Exception {
        // A PUT without a value is refused with 400 instead of being read as false.
        assertThat(_bobBrowser.json("PUT", "/api/v1/like/" + _posting, null).statusCode()).isEqualTo(400);
        // This person is created without the posting author's tenant; the test accepts either 403
        // or 404 as the refusal.
        final TestBrowser stranger = new TestBrowser(_port).loginAs(_persons.createPerson());
        assertThat(stranger.json("PUT", "/api/v1/like/" + _posting, "true").statusCode()).isIn(403, 404);
        // A zero count shows that neither refused request changed the like.
        assertThat(json(_annaBrowser.get("/api/v1/like/" + _posting)).path("likeCount").asInt()).isZero();
    }

    private static JsonNode json(final HttpResponse<String> response) throws Exception {
        // as(response.body()) shows the server's answer when the status is not 200.
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return JSON.readTree(response.body());
    }
}
