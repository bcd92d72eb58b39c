/*
 * Drives entity management as two people of one fresh tenant: an administrator who creates each
 * entity and a colleague who may join it. Calls go through GwtRpc, which sends GWT-RPC requests
 * over each person's TestBrowser, and through the REST paths under /api/v1/entity, so each
 * behaviour is checked from both sides. The tests cover the lifecycle (rename, describe, delete),
 * and the permissions of plain members on renaming, deleting, editing and logo upload. They also
 * cover what a non-member sees, and how the visibility setting decides whether the colleague may
 * read the entity at all.
 */
package de.braretix.onx.container.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.container.presentation.shared.EntityController;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteService;
import de.braretix.onx.container.presentation.shared.EntityMemberController;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.PrivacyEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Create, edit and delete an entity, view an entity and the privacy of entities through the GWT-RPC
 * service EntityController and the entity REST API, as the browser client and the apps use them.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class EntityControllerTest {

    /**
     * One mapper, reused across tests, for reading response bodies as JSON trees.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPerson _admin;
    private TestPerson _colleague;
    private TestBrowser _adminBrowser;
    private TestBrowser _colleagueBrowser;
    private GwtRpc _asAdmin;
    private GwtRpc _asColleague;

    /**
     * Runs before each test, so every test gets a new tenant and two new logins, and no entity
     * from another test is visible through membership.
     */
    @BeforeEach
    void twoColleagues() {
        final TestPersons persons = new TestPersons(_context);
        // Both persons are created in this tenant through createPerson(tenant).
        final TenantId tenant = persons.createTenant();
        _admin = persons.createPerson(tenant);
        _colleague = persons.createPerson(tenant);
        _adminBrowser = new TestBrowser(_port).loginAs(_admin);
        _colleagueBrowser = new TestBrowser(_port).loginAs(_colleague);
        _asAdmin = new GwtRpc(_adminBrowser);
        _asColleague = new GwtRpc(_colleagueBrowser);
    }

    @Test
    void createEditAndDeleteAGroup() throws Exception {
        final String name = TestEntities.uniqueName("Group");
        // The creator becomes an administrator of the entity, as the member roles asserted below
        // show.
        final EntityId id = new TestEntities(_asAdmin).create(EntityType.GROUP, name);

        _asAdmin.call(EntityController.class, "updateEntityTitle", id, name + " renamed");
        _asAdmin.call(EntityController.class, "updateEntityDescription", id, "<p>What we do</p>", false);

        final EntityDetails details = _asAdmin.call(EntityController.class, "getDetailsById", id);
        assertThat(details.getName()).isEqualTo(name + " renamed");
        assertThat(details.getDescription()).contains("What we do");
        assertThat(details.getMyMemberStatus().getRoles()).contains(EntityMemberRole.ADMIN);

        // After deletion the RPC reports an invalid id and the REST API answers 404, so both views
        // agree that the entity is gone.
        _asAdmin.call(EntityController.class, "deleteEntity", id);
        assertThatThrownBy(() -> _asAdmin.call(EntityController.class, "getDetailsById", id))
                .isInstanceOf(InvalidIdServiceException.class);
        assertThat(_adminBrowser.get("/api/v1/entity/" + id.asString()).statusCode()).isEqualTo(404);
    }

    @Test
    void membersWhoAreNotAdministratorsNeitherRenameNorDeleteTheEntity() throws Exception {
        final String name = TestEntities.uniqueName("Group");
        final EntityId id = new TestEntities(_asAdmin).create(EntityType.GROUP, name);
        // Joining makes the colleague a member but not an administrator; the denials below rest on
        // that difference.
        _asColleague.call(EntityMemberController.class, "joinEntity", id);

        assertThatThrownBy(() -> _asColleague.call(EntityController.class, "updateEntityTitle", id, "taken over"))
                .isInstanceOf(PermissionDeniedException.class);
        assertThatThrownBy(() -> _asColleague.call(EntityController.class, "deleteEntity", id))
                .isInstanceOf(PermissionDeniedException.class);
        // The cast gives the generic call result a type inside assertThat. The name is unchanged,
        // so the denied rename left no trace.
        assertThat(((EntityDetails) _asAdmin.call(EntityController.class, "getDetailsById", id)).getName()).isEqualTo(name);
    }

    @Test
    void onlyAdministratorsOpenTheEditViewOfTheEntity() throws Exception {
        final EntityId id = new TestEntities(_asAdmin).create(EntityType.GROUP, TestEntities.uniqueName("Group"));
        _asColleague.call(EntityMemberController.class, "joinEntity", id);

        // The third argument is the entity id again. The administrator gets the privacy tab model,
        // whose visible tabs include PRIVACY.
        final AbstractEntityEditModel privacyTab = _asAdmin.call(EntityEditRemoteService.class, "getEditModel", id,
                EditEntityHistoryTokenTabName.PRIVACY, id);
        assertThat(privacyTab).isInstanceOf(PrivacyEntityEditModel.class);
        assertThat(privacyTab.getVisibleTabs()).contains(EditEntityHistoryTokenTabName.PRIVACY);
        // The member is refused even the BASE tab.
        assertThatThrownBy(() -> _asColleague.call(EntityEditRemoteService.class, "getEditModel", id,
                EditEntityHistoryTokenTabName.BASE, id)).isInstanceOf(PermissionDeniedException.class);
    }

    @Test
    void aColleagueViewsTheEntityInTheClientAndThroughTheApi() throws Exception {
        final String name = TestEntities.uniqueName("Group");
        final EntityId id = new TestEntities(_asAdmin).create(EntityType.GROUP, name);

        // The colleague has not joined, so the member roles are empty and the REST
        // memberWorkflowStatus is NONE.
        final EntityDetails details = _asColleague.call(EntityController.class, "getDetailsById", id);
        assertThat(details.getName()).isEqualTo(name);
        assertThat(details.getMyMemberStatus().getRoles()).isEmpty();

        final JsonNode entity = JSON.readTree(_colleagueBrowser.get("/api/v1/entity/" + id.asString()).body());
        assertThat(entity.path("name").asText()).isEqualTo(name);
        assertThat(entity.path("type").asText()).isEqualTo("GROUP");
        assertThat(entity.path("memberStatus").path("memberWorkflowStatus").asText()).isEqualTo("NONE");

        // The preview endpoint returns the same name as the full entity.
        final JsonNode preview = JSON.readTree(_colleagueBrowser.get("/api/v1/entity/" + id.asString() + "/preview").body());
        assertThat(preview.path("name").asText()).isEqualTo(name);

        // The print preview takes the numeric id and is fetched by the administrator.
        final HttpResponse<String> print = _adminBrowser.get("/printPreview/" + id.getId());
        assertThat(print.statusCode()).isEqualTo(200);
        assertThat(print.body()).contains(name);
    }

    @Test
    void privacySettingsDecideWhoSeesTheEntity() throws Exception {
        final String name = TestEntities.uniqueName("Closed group");
        // Created without LOGGED_IN among the visibility authorities, as the
        // getPrivacySelectedAuthorityNames check below confirms.
        final EntityId id = new TestEntities(_asAdmin).create(EntityType.GROUP, name,
                TestEntities.none(), TestEntities.none(), ImmutableSet.of("LOGGED_IN"));

        // Not visible: the RPC throws EntityDetailsNotVisibleException and the REST API answers
        // 403.
        assertThatThrownBy(() -> _asColleague.call(EntityController.class, "getDetailsById", id))
                .isInstanceOf(EntityDetailsNotVisibleException.class);
        assertThat(_colleagueBrowser.get("/api/v1/entity/" + id.asString()).statusCode()).isEqualTo(403);
        assertThat((ImmutableSet<String>) _asAdmin.call(EntityController.class, "getPrivacySelectedAuthorityNames", id,
                DBPrivacyType.VISIBILITY)).doesNotContain("LOGGED_IN");

        final EntityDetails current = _asAdmin.call(EntityController.class, "getDetailsById", id);
        // The update is built from the current DB entity, so unchanged fields keep their stored
        // values; LOGGED_IN goes into the first two authority sets.
        final EntityBaseData open = new EntityBaseData(current.getDBEntity(), ImmutableSet.of("LOGGED_IN"),
                ImmutableSet.of("LOGGED_IN"), TestEntities.none(), ImmutableSet.of("ENTITY_CO_ADMIN"),
                ImmutableSet.of("ENTITY_CO_ADMIN"), ImmutableList.of(), null);
        _asAdmin.call(EntityController.class, "updateEntityBaseData", open, false);

        // After the update the visibility selection contains LOGGED_IN, and the colleague can read
        // the entity.
        assertThat((ImmutableSet<String>) _asAdmin.call(EntityController.class, "getPrivacySelectedAuthorityNames", id,
                DBPrivacyType.VISIBILITY)).contains("LOGGED_IN");
        assertThat(((EntityDetails) _asColleague.call(EntityController.class, "getDetailsById", id)).getName()).isEqualTo(name);
    }

    @Test
    void theAdministratorUploadsALogoThatMembersCannotReplace() throws Exception {
        final EntityId id = new TestEntities(_asAdmin).create(EntityType.GROUP, TestEntities.uniqueName("Group"));
        _asColleague.call(EntityMemberController.class, "joinEntity", id);

        // The member's upload is refused in the JSON body rather than by status code, and the
        // entity still has no image.
        assertThat(uploadLogo(_colleagueBrowser, id).body()).contains("\"status\":\"error\"");
        assertThat(JSON.readTree(_adminBrowser.get("/api/v1/entity/" + id.asString()).body()).path("imageUrl").isNull()).isTrue();

        final HttpResponse<String> upload = uploadLogo(_adminBrowser, id);
        assertThat(upload.statusCode()).isEqualTo(200);
        assertThat(upload.body()).contains("\"status\":\"ok\"");
        final JsonNode entity = JSON.readTree(_adminBrowser.get("/api/v1/entity/" + id.asString()).body());
        // The stored image URL contains the numeric id followed by -logo-, for example 42-logo-
        // for entity 42.
        assertThat(entity.path("imageUrl").asText()).contains(Long.toString(id.getId()) + "-logo-");
    }

    /** The upload form of the entity settings: a fresh CSRF token, then the image as multipart form. */
    private static HttpResponse<String> uploadLogo(final TestBrowser browser, final EntityId id) throws Exception {
        // Fetching a CSRF token first sets the XSRF-TOKEN cookie, which is then sent both as the
        // _csrf form field and as a cookie.
        browser.send("POST", "/upload/csrftoken", null, null);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64 by 64 RGB image, all black because a new BufferedImage starts zeroed, is enough for
        // a valid PNG.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        // The random UUID makes it unlikely that the boundary appears inside the PNG bytes.
        final String boundary = "----jobsC" + UUID.randomUUID();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (final String[] field : new String[][] {{"entityId", Long.toString(id.getId())}, {"type", "logo"},
                {"_csrf", browser.cookie("XSRF-TOKEN")}}) {
            // Each text part is a boundary line, a Content-Disposition header with the field name,
            // a blank line, the value and a CRLF.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1]
                    + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"logo.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        // The closing boundary ends with -- and is preceded by a CRLF, which ends the file part's
        // bytes.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // binary body: sent with the browser's cookies by a client of its own (TestBrowser sends text)
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(browser.url("/upload/entity")))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .header("Cookie", "just-id=" + browser.jwt() + "; XSRF-TOKEN=" + browser.cookie("XSRF-TOKEN"))
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
