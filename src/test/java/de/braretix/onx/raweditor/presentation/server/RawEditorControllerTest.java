/*
 * Tests the raw HTML editor of a publication entity end to end. A person creates the publication
 * through the REST API, naming itself as admin. The editor id is then looked up in the entity
 * details, and content is saved with insertVersion over GWT-RPC and read back through the entity's
 * rawEditors endpoint. The second test repeats the save with a serialization policy taken from the
 * compiled client on the classpath, and is skipped when no compiled client is present.
 */
package de.braretix.onx.raweditor.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.test.context.ActiveProfiles;

/**
 * Edit the raw HTML component of an entity (a publication) and read it back through the REST API.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class RawEditorControllerTest {

    /**
     * One shared mapper for reading all JSON response bodies.
     */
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
        // The editor id comes from the service layer, read with the admin's authorization context.
        final RawEditorId editor = editorOf(publication, anna);

        // HTML with a script block; the result holds the HTML as stored after cleaning.
        final RawInsertVersionResult result = new GwtRpc(annaBrowser).call(RawEditorController.class, "insertVersion",
                editor, "<h1>News</h1><script>steal()</script>");
        assertThat(result.getCleanedHtml()).contains("<h1>News</h1>").doesNotContain("script");
        // The save result also reports that AntiSamy changed the input.
        assertThat(result.getSaveFCKResult().isCleanedByAntisamy()).isTrue();

        final TestBrowser colleague = new TestBrowser(_port).loginAs(persons.createPerson(anna.getTenantId()));
        // Any exception counts; the test only needs the colleague's save to be refused.
        assertThat(catchThrowable(() -> new GwtRpc(colleague).call(RawEditorController.class, "insertVersion", editor,
                "<p>Defaced</p>"))).isNotNull();

        final HttpResponse<String> read = annaBrowser.get("/api/v1/entity/" + publication.asString() + "/rawEditors");
        // as(...) puts the response body into the failure message.
        assertThat(read.statusCode()).as(read.body()).isEqualTo(200);
        final JsonNode editors = JSON.readTree(read.body());
        assertThat(editors).hasSize(1);
        assertThat(editors.get(0).path("type").asText()).isEqualTo("RAW_EDITOR1");
        // The text read back holds the admin's content and nothing of the refused save.
        assertThat(editors.get(0).path("text").asText()).contains("News").doesNotContain("Defaced");
    }

    /**
     * The compiled client (its GWT compile runs before the tests; -Dgwt.compiler.skip=true leaves it out) reaches the
     * raw editor through the JS API of its entity page, so it holds the editor's proxy and a serialization policy with
     * the editor's answer, in which the program answers the save.
     */
    @Test
    void theCompiledClientsPolicyCarriesTheSave() throws Exception {
        // Policy files of the compiled client, leaving out those whose name starts with
        // GwtRpc.POLICY_NAME.
        final List<Resource> compiled = Arrays.stream(new PathMatchingResourcePatternResolver()
                .getResources("classpath*:static/toro/*.gwt.rpc"))
                .filter(r -> !r.getFilename().startsWith(GwtRpc.POLICY_NAME)).toList();
        // With no compiled policy files, the test is skipped rather than failed.
        assumeTrue(!compiled.isEmpty(), "the client is not compiled");
        String policy = null;
        // There is no break, so if several files name the result class, the last one found wins.
        for (final Resource resource : compiled) {
            if (Files.readString(resource.getFile().toPath()).contains(RawInsertVersionResult.class.getName())) {
                // The policy name is the file name without its extension, e.g. X.gwt.rpc becomes
                // X.
                policy = resource.getFilename().replace(".gwt.rpc", "");
            }
        }
        assertThat(policy).as("a compiled policy with the raw editor's answer").isNotNull();

        final TestPerson anna = new TestPersons(_context).createPerson();
        final TestBrowser annaBrowser = new TestBrowser(_port).loginAs(anna);
        final RawEditorId editor = editorOf(EntityId.parse(createEntity(annaBrowser, anna)), anna);
        // The call uses the compiled policy, so it only succeeds if that policy lets the result
        // type be serialized.
        final RawInsertVersionResult result = new GwtRpc(annaBrowser, policy).call(RawEditorController.class,
                "insertVersion", editor, "<p>Saved in the browser</p>");
        assertThat(result.getCleanedHtml()).contains("Saved in the browser");
    }

    /** The editor's id, as the client finds it in the module data of the entity's page. */
    private RawEditorId editorOf(final EntityId entity, final TestPerson person) {
        // The module data of the RAW_EDITOR1 component is cast to RawEditorVersion, so any other
        // type there throws ClassCastException.
        return ((RawEditorVersion) _entityDetailsService.getDetailsById(entity,
                _authorizationContextProvider.getAuthorizationContextForUser(person.getPersonId())).getComponents()
                .get(StaticComponentType.RAW_EDITOR1).getModuleData()).getRawEditorId();
    }

    private static String createEntity(final TestBrowser browser, final TestPerson admin) throws Exception {
        // The random suffix keeps names unique; adminId makes the given person the entity's admin.
        final HttpResponse<String> response = browser.json("POST", "/api/v1/entity/", "{\"name\":\"Publication "
                + UUID.randomUUID() + "\",\"entityType\":\"PUBLICATION\",\"adminId\":\"" + admin.getProfileId().asString()
                + "\"}");
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        // The body is a JSON string holding the new entity's id, which asText unwraps for
        // EntityId.parse.
        return JSON.readTree(response.body()).asText();
    }
}
