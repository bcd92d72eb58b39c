/*
 * Fetches CSV exports over plain HTTP with logged-in browsers instead of RPC: the member list of
 * an entity, which only its administrator may download, and the platform's new entities, which a
 * superadmin gets and an ordinary user does not. Each test first sets up its data through the RPC
 * helpers, as the same logged-in sessions, and then requests the export URLs.
 */
package de.braretix.onx.export.csv;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.container.presentation.server.TestEntities;
import de.braretix.onx.container.presentation.shared.EntityMemberController;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Export the members of an entity (GET /export/entity/members) and the new entities of the platform (GET
 * /export/entity/newEntity, administrators) as CSV.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class CSVExportControllerTest {

    /**
     * The random port of the started server.
     */
    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void theAdministratorExportsTheMembersOfHisGroup() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TenantId tenant = persons.createTenant();
        final TestPerson admin = persons.createPerson(tenant);
        final TestPerson member = persons.createPerson(tenant);
        final TestBrowser asAdmin = new TestBrowser(_port).loginAs(admin);
        final TestBrowser asMember = new TestBrowser(_port).loginAs(member);
        final String name = TestEntities.uniqueName("Group");
        // Created through the administrator's session, so the administrator is the group's
        // administrator and one of its members.
        final EntityId group = new TestEntities(new GwtRpc(asAdmin)).create(EntityType.GROUP, name);
        new GwtRpc(asMember).call(EntityMemberController.class, "joinEntity", group);

        // The entity is selected by the entityId query parameter.
        final HttpResponse<String> csv = asAdmin.get("/export/entity/members?entityId=" + group.getId());

        assertThat(csv.statusCode()).isEqualTo(200);
        // Only the start of the content type is checked, so a charset after it does not matter.
        assertThat(csv.headers().firstValue("Content-Type")).hasValueSatisfying(t -> assertThat(t).startsWith("text/comma-separated-values"));
        // The byte order mark is removed before splitting on CRLF, so the first header field is
        // not prefixed by it; split drops trailing empty strings, so a final line break adds no
        // line.
        final List<String> lines = Arrays.asList(csv.body().replace(CSVExportController.UTF_8_BOM, "").split("\r\n"));
        assertThat(lines.get(0)).contains("PERSON_EMAIL", "ENTITY_NAME", "MEMBER_ROLES");
        assertThat(lines).anySatisfy(l -> assertThat(l).contains(admin.getEmail(), name));
        assertThat(lines).anySatisfy(l -> assertThat(l).contains(member.getEmail(), name));
        // Header, administrator and member: three lines.
        assertThat(lines).hasSize(3);

        // a member who is no administrator gets no CSV, but 403
        final HttpResponse<String> denied = asMember.get("/export/entity/members?entityId=" + group.getId());
        // The member is a member but not an administrator of the group.
        assertThat(denied.statusCode()).isEqualTo(403);
        // The refused response leaks none of the member data.
        assertThat(denied.body()).doesNotContain(admin.getEmail());
    }

    @Test
    void onlyAdministratorsOfThePlatformExportTheNewEntities() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TenantId tenant = persons.createTenant();
        final TestBrowser asUser = new TestBrowser(_port).loginAs(persons.createPerson(tenant));
        // A superadmin of the same tenant as the creating user.
        final TestBrowser asSuperadmin = new TestBrowser(_port).loginAs(persons.grantRoles(persons.createPerson(tenant), "SUPERADMIN"));
        final String name = TestEntities.uniqueName("New group");
        // An ordinary user creates the group, so the export lists entities not created by the
        // superadmin.
        new TestEntities(new GwtRpc(asUser)).create(EntityType.GROUP, name);

        final HttpResponse<String> csv = asSuperadmin.get("/export/entity/newEntity");
        assertThat(csv.statusCode()).isEqualTo(200);
        assertThat(csv.body()).contains(name);

        final HttpResponse<String> denied = asUser.get("/export/entity/newEntity");
        // Only a status other than 200 is required, not a particular one.
        assertThat(denied.statusCode()).isNotEqualTo(200);
        assertThat(denied.body()).doesNotContain(name);
    }
}
