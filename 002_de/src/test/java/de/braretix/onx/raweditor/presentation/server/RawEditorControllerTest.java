package de.braretix.onx.raweditor.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.raweditor.presentation.shared.RawEditorController;
import de.braretix.onx.raweditor.presentation.shared.RawInsertVersionResult;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Job 35: edit the raw HTML component of an entity (a publication) and read it back through the REST API.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class RawEditorControllerTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private EntityDetailsService _entityDetailsService;

    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Test
    void theAdminWritesCleanedHtmlThatOthersCannotChange() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson anna = persons.createPerson();
        final TestBrowser annaBrowser = new TestBrowser(_port).loginAs(anna);
        final EntityId publication = EntityId.parse(createEntity(annaBrowser, anna));
        // the client finds the editor's id in the module data of the entity's page
        final RawEditorId editor = ((RawEditorVersion) _entityDetailsService.getDetailsById(publication,
                _authorizationContextProvider.getAuthorizationContextForUser(anna.getPersonId())).getComponents()
                .get(StaticComponentType.RAW_EDITOR1).getModuleData()).getRawEditorId();

        final RawInsertVersionResult result = new GwtRpc(annaBrowser).call(RawEditorController.class, "insertVersion",
                editor, "<h1>News</h1><script>steal()</script>");
        assertThat(result.getCleanedHtml()).contains("<h1>News</h1>").doesNotContain("script");
        assertThat(result.getSaveFCKResult().isCleanedByAntisamy()).isTrue();

        final TestBrowser colleague = new TestBrowser(_port).loginAs(persons.createPerson(anna.getTenantId()));
        assertThat(catchThrowable(() -> new GwtRpc(colleague).call(RawEditorController.class, "insertVersion", editor,
                "<p>Defaced</p>"))).isNotNull();

        final HttpResponse<String> read = annaBrowser.get("/api/v1/entity/" + publication.asString() + "/rawEditors");
        assertThat(read.statusCode()).as(read.body()).isEqualTo(200);
        final JsonNode editors = JSON.readTree(read.body());
        assertThat(editors).hasSize(1);
        assertThat(editors.get(0).path("type").asText()).isEqualTo("RAW_EDITOR1");
        assertThat(editors.get(0).path("text").asText()).contains("News").doesNotContain("Defaced");
    }

    private static String createEntity(final TestBrowser browser, final TestPerson admin) throws Exception {
        final HttpResponse<String> response = browser.json("POST", "/api/v1/entity/", "{\"name\":\"Publication "
                + UUID.randomUUID() + "\",\"entityType\":\"PUBLICATION\",\"adminId\":\"" + admin.getProfileId().asString()
                + "\"}");
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return JSON.readTree(response.body()).asText();
    }
}
