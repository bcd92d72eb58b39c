/*
 * Exercises the wiki editor and multi-wiki controllers over GWT RPC as a freshly created,
 * logged-in owner, with entities created through the REST entity endpoint. The topic tests look up
 * the editor id through the wiki editor service, then save versions, list their badges newest
 * first, diff and restore them. They also check that script markup is removed and that a backup
 * per editor can be stored, read and deleted. The multi-wiki test saves sections against a version
 * id and expects a save against an outdated version to fail. The last test uploads an image as a
 * multipart form, fetches it back and reads the client config.
 */
package de.braretix.onx.wikieditor.presentation.server;

import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.PNG;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.multipartField;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.multipartFile;
import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.sendBytes;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.presentation.shared.MultiWikiController;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionChangedEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteService;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiPreEditResult;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Edit wiki content - the wiki editor of a topic (versions, diff, restore, backups, sanitising, pasted
 * images) and the sections of a multi-wiki.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class WikiEditorRemoteServiceTest {

    /**
     * A shared Jackson mapper, used only to read response bodies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * Called directly, not through RPC, to find the editor that belongs to a new topic.
     */
    @Autowired
    private WikiEditorService _wikiEditorService;

    @Autowired
    private MultiWikiService _multiWikiService;

    private TestPersons _persons;
    private TestPerson _anna;
    private TestBrowser _annaBrowser;
    private GwtRpc _rpc;

    /**
     * Each test gets its own owner and session, so versions and backups start empty.
     */
    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        _rpc = new GwtRpc(_annaBrowser);
    }

    @Test
    void saveVersionsCompareAndRestore() throws Exception {
        final EntityId topic = createEntity("TOPIC");
        // Maps the topic to its editor. The test expects a new topic to have an editor already.
        final WikiEditorId editor = _wikiEditorService.getDBWikiEditorByParentIds(ImmutableSet.of(topic)).get(topic).getId();
        // a fresh wiki has version 0 with an empty text, which the client shows and starts editing from
        final WikiVersion empty = ((WikiEditor) _rpc.call(WikiEditorRemoteService.class, "getWikiEditorById", editor))
                .getCurrentVersion();
        assertThat(empty.getVersion()).isZero();
        assertThat(empty.getText()).isEmpty();
        assertThat(((WikiVersion) _rpc.call(WikiEditorRemoteService.class, "getCurrentWikiVersion", editor)).getVersion())
                .isZero();
        // Checked against the id of version 0. With no newer save since then, no updated version
        // is reported.
        assertThat(((WikiPreEditResult) _rpc.call(WikiEditorRemoteService.class, "preEditCheck", editor, empty.getId()))
                .getUpdatedVersion()).isNull();

        final SaveCKResult first = _rpc.call(WikiEditorRemoteService.class, "saveWikiVersion", editor, "<p>First text</p>", true);
        // Plain paragraph markup needs no cleaning, so the cleaning flag must be false.
        assertThat(first.isCleanedByAntisamy()).isFalse();
        // The first save turns version 0 into version 1.
        assertThat(((WikiVersion) _rpc.call(WikiEditorRemoteService.class, "getCurrentWikiVersion", editor)).getVersion())
                .isEqualTo(1);
        _rpc.call(WikiEditorRemoteService.class, "saveWikiVersion", editor, "<p>Second text</p>", false);
        final WikiVersion current = _rpc.call(WikiEditorRemoteService.class, "getCurrentWikiVersion", editor);
        assertThat(current.getText()).contains("Second text");

        final ListAndCount<WikiVersionBadge> badges = _rpc.call(WikiEditorRemoteService.class, "getWikiVersionBadges",
                editor, 0, 10);
        // The total count is two after two saves, so the empty version 0 is not among the badges.
        assertThat(badges.getMaxCount()).isEqualTo(2);
        // Badges come newest first, so index 0 is the second save and index 1 the first.
        final WikiVersionId newest = badges.get(0).getId();
        final WikiVersionId oldest = badges.get(1).getId();
        assertThat(((WikiVersion) _rpc.call(WikiEditorRemoteService.class, "getWikiVersion", oldest)).getText())
                .contains("First text");
        // Diffs the older version against the newer one; the result must show words of both texts.
        final String diff = _rpc.call(WikiEditorRemoteService.class, "getWikiVersionDiff", oldest, newest);
        assertThat(diff).contains("First").contains("Second");

        // Restoring adds a new version with the old text rather than moving back. The count grows
        // from 2 to 3, and the newest badge names the restored version.
        _rpc.call(WikiEditorRemoteService.class, "restoreVersion", oldest);
        assertThat(((WikiVersion) _rpc.call(WikiEditorRemoteService.class, "getCurrentWikiVersion", editor)).getText())
                .contains("First text");
        final ListAndCount<WikiVersionBadge> afterRestore = _rpc.call(WikiEditorRemoteService.class,
                "getWikiVersionBadges", editor, 0, 10);
        assertThat(afterRestore.getMaxCount()).isEqualTo(3);
        assertThat(afterRestore.get(0).getRestoredVersionId()).isEqualTo(oldest);

        // others of the tenant may read the wiki but not write it
        final TestBrowser colleague = new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId()));
        // Only that the save throws is checked.
        assertThat(catchThrowable(() -> new GwtRpc(colleague).call(WikiEditorRemoteService.class, "saveWikiVersion",
                editor, "<p>Not mine</p>", false))).isNotNull();
    }

    @Test
    void scriptsAreRemovedAndBackupsKeptPerEditor() throws Exception {
        final EntityId topic = createEntity("TOPIC");
        final WikiEditorId editor = _wikiEditorService.getDBWikiEditorByParentIds(ImmutableSet.of(topic)).get(topic).getId();

        final SaveCKResult saved = _rpc.call(WikiEditorRemoteService.class, "saveWikiVersion", editor,
                "<p>Safe</p><script>alert('x')</script>", false);
        // The script element is removed, and the result reports that cleaning happened.
        assertThat(saved.isCleanedByAntisamy()).isTrue();
        final WikiVersion current = _rpc.call(WikiEditorRemoteService.class, "getCurrentWikiVersion", editor);
        // Nothing of the script remains, not even its tag name.
        assertThat(current.getText()).contains("Safe").doesNotContain("script");

        // A backup holds unsaved text together with its author and is kept per editor.
        _rpc.call(WikiEditorRemoteService.class, "saveWikiBackup", editor, "<p>Unsaved draft</p>");
        final DBWikiBackup backup = _rpc.call(WikiEditorRemoteService.class, "getWikiBackup", editor);
        assertThat(backup.getText()).contains("Unsaved draft");
        assertThat(backup.getAuthorId()).isEqualTo(_anna.getPersonId());
        // The cast to Object gives the generic call a target type for assertThat. Only that a
        // teaser exists is checked.
        assertThat((Object) _rpc.call(WikiEditorRemoteService.class, "getWikiBackupTeaser", editor)).isNotNull();
        _rpc.call(WikiEditorRemoteService.class, "deleteWikiBackup", editor);
        // After deletion, no backup is returned for the editor.
        assertThat((Object) _rpc.call(WikiEditorRemoteService.class, "getWikiBackup", editor)).isNull();
    }

    @Test
    void multiWikiSectionsAreSavedAgainstTheVersionTheyWereEditedIn() throws Exception {
        final EntityId wiki = createEntity("WIKI");
        // The multi-wiki id is looked up through the service from the WIKI entity.
        final MultiWikiId wikiId = _multiWikiService.getWikiIdByParentId(wiki);

        // Loads the current, still empty wiki. Its version id is the base the first save is made
        // against.
        final MultiWikiClientModel empty = _rpc.call(MultiWikiController.class, "loadCurrentWiki", wikiId, null);
        // A changed-section model with a null id adds a new section with headline and text. The
        // save returns the wiki at its new version.
        final MultiWikiClientModel saved = _rpc.call(MultiWikiController.class, "saveMultiWiki", wikiId,
                empty.getVersionId(), ImmutableList.<MultiWikiSectionEditModel> of(new MultiWikiSectionChangedEditModel(
                        null, "Introduction", "<p>Welcome</p>", ImmutableList.of())));
        assertThat(saved.getSections()).hasSize(1);
        assertThat(saved.getSections().get(0).getHeadline()).isEqualTo("Introduction");

        final MultiWikiClientModel loaded = _rpc.call(MultiWikiController.class, "loadCurrentWiki", wikiId, null);
        // Reloading must return the version that the save produced.
        assertThat(loaded.getVersionId()).isEqualTo(saved.getVersionId());
        assertThat(loaded.getSections().get(0).getText()).contains("Welcome");

        // a save based on the old version would overwrite the newer one
        assertThat(catchThrowable(() -> _rpc.call(MultiWikiController.class, "saveMultiWiki", wikiId,
                empty.getVersionId(), ImmutableList.<MultiWikiSectionEditModel> of(new MultiWikiSectionChangedEditModel(
                        null, "Stale", "<p>Stale</p>", ImmutableList.of()))))).isNotNull();
    }

    @Test
    void imagesPastedIntoTheEditorGoToTheEntitysAlbumAndTheWikiClientGetsItsConfig() throws Exception {
        final EntityId topic = createEntity("TOPIC");
        // Called through the same logged-in browser before the upload, which must answer 200
        // first.
        assertThat(_annaBrowser.send("POST", "/upload/csrftoken", null, null).statusCode()).isEqualTo(200);
        // A random boundary keeps the separator from occurring inside the parts.
        final String boundary = "paste" + UUID.randomUUID();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The parent is the topic, given by its numeric id with type ENTITY.
        multipartField(body, boundary, "parentId", String.valueOf(topic.getId()));
        multipartField(body, boundary, "parentType", "ENTITY");
        multipartFile(body, boundary, "upload", "pasted.png", "image/png", PNG);
        // The closing boundary ends with two dashes; without it the multipart body is incomplete.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        final HttpResponse<byte[]> response = sendBytes(_annaBrowser, "POST", "/ckeditor/upload",
                "multipart/form-data; boundary=" + boundary, body.toByteArray());
        assertThat(response.statusCode()).isEqualTo(200);
        final JsonNode result = JSON.readTree(response.body());
        // uploaded must be 1, and the whole JSON serves as the failure message.
        assertThat(result.path("uploaded").asInt()).as(result.toString()).isEqualTo(1);
        final String url = result.path("url").asText();
        // The returned url may carry more before /images/, so only the path from /images/ on is
        // requested through the logged-in browser.
        final HttpResponse<byte[]> image = sendBytes(_annaBrowser, "GET", url.substring(url.indexOf("/images/")), null, null);
        assertThat(image.statusCode()).as(url).isEqualTo(200);

        final HttpResponse<String> config = _annaBrowser.get("/api/v1/wiki/config");
        assertThat(config.statusCode()).isEqualTo(200);
        // The wiki client config must contain the owner's profile id somewhere.
        assertThat(JSON.readTree(config.body()).toString()).contains(_anna.getProfileId().asString());
    }

    private EntityId createEntity(final String type) throws Exception {
        // Creates the entity through REST with a unique name and the owner's profile as admin.
        final HttpResponse<String> response = _annaBrowser.json("POST", "/api/v1/entity/", "{\"name\":\"" + type + " "
                + UUID.randomUUID() + "\",\"entityType\":\"" + type + "\",\"adminId\":\"" + _anna.getProfileId().asString()
                + "\"}");
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        // The response body is a JSON string; its text is parsed into an EntityId.
        return EntityId.parse(JSON.readTree(response.body()).asText());
    }
}
