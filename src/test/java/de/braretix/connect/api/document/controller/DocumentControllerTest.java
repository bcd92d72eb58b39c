/*
 * Spring Boot integration tests, on a random port, for documents in the drive. setUp runs before
 * each test: it logs in a new person, posts a workstream message with one inline PNG into a new
 * group, and waits until the message lists that attachment. The attachment's id becomes the
 * document under test. The tests then read the document and its token URL as a same-tenant
 * colleague, check refusals for a person created without anna's tenant, and map a legacy document
 * id to the drive document through the migration table and the redirect RPC.
 */
package de.braretix.connect.api.document.controller;

import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.PNG;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.awaitMessage;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.createGroup;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.quill;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.sendBytes;
import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import de.braretix.ToroApplication;
import de.braretix.onx.common.presentation.shared.RedirectController;
import de.braretix.onx.common.presentation.shared.model.RedirectTarget;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Documents in the drive - read a document, get its download URL with an access token, download it and its
 * thumbnail without a login; legacy document links redirect to the drive document.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class DocumentControllerTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private MigratedItemDAO _migratedItemDAO;

    private TestPersons _persons;
    private TestPerson _anna;
    private TestBrowser _annaBrowser;
    /**
     * _posting is the message id from the posting answer; _documentId is the attachment id as type
     * plus id joined by a comma, the form the legacy test splits at the first comma.
     */
    private String _posting;
    private String _documentId;

    @BeforeEach
    void setUp() throws Exception {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        // A random suffix keeps the group name apart from those of earlier runs and of other
        // setups in the same database.
        final String group = createGroup(_annaBrowser, _anna, "Document group " + UUID.randomUUID());
        // The b64 endpoint takes the file inline as Base64 in the JSON body, with size set to the
        // byte length of PNG. The quill delta is serialized on its own so that it nests as a JSON
        // object, not a string.
        final HttpResponse<String> posted = _annaBrowser.json("POST", "/api/v1/workstream/b64/" + group,
                "{\"text\":\"Plan\",\"quillDelta\":" + JSON.writeValueAsString(quill("Plan")) + ",\"files\":[{\"filename\":"
                        + "\"plan.png\",\"type\":\"image/png\",\"size\":" + PNG.length + ",\"data\":\""
                        + Base64.getEncoder().encodeToString(PNG) + "\"}]}");
        assertThat(posted.statusCode()).as(posted.body()).isEqualTo(200);
        // The answer body is a JSON string holding the new message id, so asText unwraps the
        // quotes.
        _posting = JSON.readTree(posted.body()).asText();
        // The attachment only appears on the message after processing, so awaitMessage polls until
        // exactly one is listed before its id is read.
        _documentId = awaitMessage(_annaBrowser, _posting, m -> m.path("attachments").size() == 1)
                .path("attachments").get(0).path("id").asText();
    }

    @Test
    void aColleagueReadsAndDownloadsTheDocumentAndItsThumbnail() throws Exception {
        // The colleague is created in anna's tenant, so reading the document is expected to
        // succeed.
        final TestBrowser colleague = new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId()));
        final JsonNode document = json(colleague.get("/api/v1/document/" + _documentId));
        assertThat(document.path("name").asText()).isEqualTo("plan.png");
        assertThat(document.path("size").asInt()).isEqualTo(PNG.length);
        // fileType is the extension without its dot, as the expected png shows.
        assertThat(document.path("fileType").asText()).isEqualTo("png");

        final String url = json(colleague.get("/api/v1/document/url/" + _documentId)).asText();
        assertThat(url).contains("token=");
        // the URL carries its access token: it works without a login
        final TestBrowser anonymous = new TestBrowser(_port);
        // anonymous has no login, so only the token in the URL can allow this download. sendBytes
        // keeps the body as raw bytes so it can be compared with PNG byte for byte.
        final HttpResponse<byte[]> download = sendBytes(anonymous, "GET", url, null, null);
        assertThat(download.statusCode()).isEqualTo(200);
        assertThat(download.body()).isEqualTo(PNG);
        assertThat(download.headers().firstValue("Content-Disposition")).hasValueSatisfying(
                d -> assertThat(d).contains("plan.png"));
        // Only the token value is swapped for a random UUID and any other parameters are kept. The
        // answer must then be 403: the document exists, but the token does not match.
        assertThat(sendBytes(anonymous, "GET", url.replaceFirst("token=[^&]*", "token=" + UUID.randomUUID()), null, null)
                .statusCode()).isEqualTo(403);

        // Cuts out the token value: [^&]* stops at the next parameter, so for ...?token=abc&x=1
        // the result is abc.
        final String token = url.replaceFirst(".*token=([^&]*).*", "$1");
        // The same token also opens the thumbnail under the unauthorized path. Only the image/
        // prefix of the content type is checked, because the thumbnail format is not fixed.
        final HttpResponse<byte[]> thumbnail = sendBytes(anonymous, "GET", "/api/v1/document/unauthorized/" + _documentId
                + "/thumbnail?token=" + token, null, null);
        assertThat(thumbnail.statusCode()).isEqualTo(200);
        assertThat(thumbnail.headers().firstValue("Content-Type")).hasValueSatisfying(
                t -> assertThat(t).startsWith("image/"));
    }

    @Test
    void strangersGetNeitherTheDocumentNorItsUrl() throws Exception {
        final TestBrowser stranger = new TestBrowser(_port).loginAs(_persons.createPerson());
        // A person created without anna's tenant id gets 403 for both the document and its URL.
        assertThat(stranger.get("/api/v1/document/" + _documentId).statusCode()).isEqualTo(403);
        assertThat(stranger.get("/api/v1/document/url/" + _documentId).statusCode()).isEqualTo(403);
        // A well-formed id with an unknown UUID gives 404 even to the owner, so the 403 above is
        // not a missing document in disguise.
        assertThat(_annaBrowser.get("/api/v1/document/DRIVE_DOCUMENT," + UUID.randomUUID()).statusCode()).isEqualTo(404);
    }

    @Test
    void legacyDocumentLinksLeadToTheDriveDocumentAndItsParent() throws Exception {
        // The high bits of a random UUID give a numeric legacy id that differs from run to run.
        final String legacyId = "MDL_DOCUMENT," + Math.abs(UUID.randomUUID().getMostSignificantBits());
        // The migration entry points at a DriveDocumentId built from DOCUMENT plus the part of
        // _documentId after its first comma; an id such as DRIVE_DOCUMENT,abc gives DOCUMENT,abc.
        _migratedItemDAO.insertMigrations(ImmutableMap.of(legacyId, DriveDocumentId.fromString(
                "DOCUMENT," + _documentId.substring(_documentId.indexOf(',') + 1))));

        // The redirect RPC resolves the legacy id to the drive document and names the workstream
        // message that carries the file as its parent.
        final RedirectTarget target = new GwtRpc(_annaBrowser).call(RedirectController.class, "getRedirectinfo", legacyId);
        assertThat(target.getTargetId().asString()).isEqualTo(_documentId);
        assertThat(target.getParentId().orNull()).isEqualTo((ItemId) WorkstreamMessageId.parse(_posting));
        // A legacy id with no migration entry yields null, not an error. The cast to Object
        // selects AssertJ's generic assertThat.
        assertThat((Object) new GwtRpc(_annaBrowser).call(RedirectController.class, "getRedirectinfo", "MDL_DOCUMENT,1"))
                .isNull();
    }

    /**
     * Fails on any status other than 200 and shows the body as the message, so callers see the
     * server's error text instead of a JSON parse failure.
     */
    private static JsonNode json(final HttpResponse<String> response) throws Exception {
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return JSON.readTree(response.body());
    }
}
