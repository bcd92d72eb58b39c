/*
 * Exercises comments on a workstream posting both through the REST API and through GWT RPC calls.
 * It reuses the group, posting and message helpers of WorkstreamPostingTest. Before each test the
 * posting's author and a colleague in the same tenant log in, and the author creates a group and
 * posts in it. The REST test also polls an external notification service for up to about 20
 * seconds to see that the author was told. A further person is refused on both routes.
 */
package de.braretix.connect.api.comment.controller;

import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.createGroup;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.message;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.post;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.comments.presentation.shared.CommentsRemoteService;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Comment on items (a workstream posting) through the REST API and the GWT client; the author of the posting
 * is notified.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class CommentsTest {

    /**
     * A single mapper shared by all tests; it is used only to read response bodies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * Base URL of the notification service; the default after the colon applies when the property
     * is not set.
     */
    @Value("${just.notification.url:http://127.0.0.1:8090/notification}")
    private String _notificationUrl;

    /**
     * These fields are rebuilt for every test in setUp, so no test sees another's comments.
     */
    private TestPersons _persons;
    private TestPerson _anna;
    private TestBrowser _annaBrowser;
    private TestBrowser _bobBrowser;
    private String _posting;

    @BeforeEach
    void setUp() throws Exception {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        // The colleague is created in the author's tenant, unlike the person in
        // strangersMayNotComment.
        _bobBrowser = new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId()));
        // The posting id string serves as parentId in REST calls and is parsed into a
        // WorkstreamMessageId by the RPC tests.
        _posting = post(_annaBrowser, createGroup(_annaBrowser, _anna, "Comment group " + UUID.randomUUID()),
                "Please comment");
    }

    @Test
    void aColleagueCommentsEditsAndTheAdminDeletes() throws Exception {
        final HttpResponse<String> added = _bobBrowser.json("POST", "/api/v1/comment",
                "{\"parentId\":\"" + _posting + "\",\"text\":\"Nice idea\"}");
        assertThat(added.statusCode()).as(added.body()).isEqualTo(200);
        // The body is the new comment's id as a JSON string; asText yields it without quotes.
        final String commentId = JSON.readTree(added.body()).asText();

        final JsonNode metadata = json(_bobBrowser.get("/api/v1/comment/metadata/" + _posting));
        assertThat(metadata.path("count").asInt()).isEqualTo(1);
        assertThat(metadata.path("mayComment").asBoolean()).isTrue();
        // The comment also appears in the posting's own data, as the first entry of
        // comments.subList.
        assertThat(message(_annaBrowser, _posting).path("comments").path("subList").get(0).path("text").asText())
                .isEqualTo("Nice idea");

        final JsonNode edited = json(_bobBrowser.json("PUT", "/api/v1/comment/" + commentId,
                "{\"text\":\"Very nice idea\"}"));
        assertThat(edited.path("text").asText()).isEqualTo("Very nice idea");
        // An edit sets editDate.
        assertThat(edited.path("editDate").isNull()).isFalse();
        // only the author edits
        assertThat(_annaBrowser.json("PUT", "/api/v1/comment/" + commentId, "{\"text\":\"Changed\"}").statusCode())
                .isEqualTo(403);

        // the author of the posting hears of the comment
        assertThat(awaitNotificationAbout(_posting)).isTrue();

        // the group's admin may remove it
        assertThat(_annaBrowser.send("DELETE", "/api/v1/comment/" + commentId, null, null).statusCode()).isEqualTo(200);
        // After the delete the comment reads as 404 and the posting's count drops to zero.
        assertThat(_bobBrowser.get("/api/v1/comment/" + commentId).statusCode()).isEqualTo(404);
        assertThat(json(_bobBrowser.get("/api/v1/comment/metadata/" + _posting)).path("count").asInt()).isZero();
    }

    @Test
    void theGwtClientAddsListsEditsAndDeletesComments() throws Exception {
        final WorkstreamMessageId posting = WorkstreamMessageId.parse(_posting);
        final GwtRpc bob = new GwtRpc(_bobBrowser);
        // The argument 10 is the most comments to list, as
        // onlyTheNewestCommentsUpToTheMaximumAreListed shows with 1.
        bob.call(CommentsRemoteService.class, "addComment", "First", null, posting, 10, false);
        final ListAndCount<GenericComment> comments = bob.call(CommentsRemoteService.class, "addComment", "Second", null,
                posting, 10, false);
        // getMaxCount is the total number of comments on the posting (2), not the number listed.
        assertThat(comments.getMaxCount()).isEqualTo(2);
        assertThat(comments).extracting(GenericComment::getText).containsExactly("First", "Second");
        assertThat((Integer) bob.call(CommentsRemoteService.class, "getCommentCount", posting)).isEqualTo(2);

        final GenericComment edited = bob.call(CommentsRemoteService.class, "editComment", comments.get(0).getId(),
                "First, edited");
        assertThat(edited.getText()).isEqualTo("First, edited");

        // deleteComment returns the comments left after removing the second one, listed with the
        // limit 10.
        final ListAndCount<GenericComment> left = bob.call(CommentsRemoteService.class, "deleteComment",
                comments.get(1).getId(), 10, true);
        assertThat(left).extracting(GenericComment::getText).containsExactly("First, edited");
    }

    @Test
    void onlyTheNewestCommentsUpToTheMaximumAreListed() throws Exception {
        final WorkstreamMessageId posting = WorkstreamMessageId.parse(_posting);
        final GwtRpc bob = new GwtRpc(_bobBrowser);
        bob.call(CommentsRemoteService.class, "addComment", "First", null, posting, 10, false);
        // With a limit of 1 only the newest comment, "Second", is listed, while getMaxCount still
        // reports 2.
        final ListAndCount<GenericComment> comments = bob.call(CommentsRemoteService.class, "addComment", "Second", null,
                posting, 1, false);
        assertThat(comments.getMaxCount()).isEqualTo(2);
        assertThat(comments).extracting(GenericComment::getText).containsExactly("Second");
    }

    @Test
    void strangersMayNotComment() throws Exception {
        final TestBrowser stranger = new TestBrowser(_port).loginAs(_persons.createPerson());
        assertThat(stranger.json("POST", "/api/v1/comment", "{\"parentId\":\"" + _posting + "\",\"text\":\"Spam\"}")
                .statusCode()).isEqualTo(403);
        // The RPC route must fail as well; any throwable passes.
        assertThat(catchThrowable(() -> new GwtRpc(stranger).call(CommentsRemoteService.class, "addComment", "Spam",
                null, WorkstreamMessageId.parse(_posting), 10, false))).isNotNull();
        // Neither refused call stored a comment.
        assertThat(json(_annaBrowser.get("/api/v1/comment/metadata/" + _posting)).path("count").asInt()).isZero();
    }

    /** Whether the notification service got a comment notification about the item for Anna. */
    private boolean awaitNotificationAbout(final String itemId) throws Exception {
        // Polls up to 100 times with 200 ms pauses, about 20 seconds in all, because the
        // notification may arrive after the comment call returns.
        for (int i = 0; i < 100; i++) {
            // Asks the service for the notifications whose receiver is the author's profile id.
            final JsonNode notifications = JSON.readTree(HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create(_notificationUrl + "/notifications?receiver=" + _anna.getProfileId().asString())).build(),
                    HttpResponse.BodyHandlers.ofString()).body());
            for (final JsonNode notification : notifications) {
                // Any notification about this item whose type starts with "COMMENT" counts as a
                // match.
                if (notification.path("targetId").asText().equals(itemId)
                        && notification.path("type").asText().startsWith("COMMENT")) {
                    return true;
                }
            }
            Thread.sleep(200);
        }
        return false;
    }

    /**
     * A failed status makes the assertion fail with the body as its description, so the server's
     * message shows in the report.
     */
    private static JsonNode json(final HttpResponse<String> response) throws Exception {
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return JSON.readTree(response.body());
    }
}
