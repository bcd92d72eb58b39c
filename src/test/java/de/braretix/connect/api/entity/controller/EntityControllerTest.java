/*
 * Drives the entity REST API under /api/v1/entity/ as two people of one new tenant, an admin and a
 * member, each with a logged-in browser. Groups are created through the API by the admin, while
 * the event test creates an appointment through GWT RPC via TestEntities. Status reads and writes
 * go through the members subpath. Small helpers build the JSON by hand and read one workflow field
 * out of the reply.
 */
package de.braretix.connect.api.entity.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.container.presentation.server.TestEntities;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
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
 * The entity REST API (${api.root}/v1/entity) of the apps: create and delete, list all entities of a type,
 * join and leave through member status changes and list the members, answer and leave an
 * event through event status changes.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class EntityControllerTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Ends with a slash, so ids and subpaths are appended directly.
     */
    private static final String API = "/api/v1/entity/";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPerson _admin;
    private TestPerson _member;
    private TestBrowser _asAdmin;
    private TestBrowser _asMember;

    /**
     * Runs before each test and gives each test its own tenant and people.
     */
    @BeforeEach
    void twoColleagues() {
        final TestPersons persons = new TestPersons(_context);
        final TenantId tenant = persons.createTenant();
        _admin = persons.createPerson(tenant);
        _member = persons.createPerson(tenant);
        _asAdmin = new TestBrowser(_port).loginAs(_admin);
        _asMember = new TestBrowser(_port).loginAs(_member);
    }

    /**
     * POSTs a group with the admin as adminId and returns the new id, which the API answers as a
     * JSON string.
     */
    private String create(final String name) throws Exception {
        final HttpResponse<String> created = _asAdmin.json("POST", API, "{\"name\": \"" + name
                + "\", \"entityType\": \"GROUP\", \"adminId\": \"" + _admin.getProfileId().asString() + "\"}");
        assertThat(created.statusCode()).isEqualTo(200);
        return JSON.readTree(created.body()).asText();
    }

    private String memberStatus(final String entityId, final TestBrowser as, final TestPerson person) throws Exception {
        return status(entityId, as, person, "memberWorkflowStatus");
    }

    /** The person's status in the workflow ("memberWorkflowStatus" or "eventWorkflowStatus"). */
    private String status(final String entityId, final TestBrowser as, final TestPerson person, final String workflow)
            throws Exception {
        // Reads the person's member record and picks entityMemberStatus and then the named
        // workflow field; a missing field gives "" because Jackson's path and asText return empty
        // text.
        final JsonNode member = JSON.readTree(as.get(API + entityId + "/members/" + person.getProfileId().asString()).body());
        return member.path("entityMemberStatus").path(workflow).asText();
    }

    private HttpResponse<String> changeMemberStatus(final String entityId, final TestBrowser as, final TestPerson person,
            final String status) {
        return changeStatus(entityId, as, person, "memberWorkflowStatus", status);
    }

    /**
     * PUTs a member record that sets only the named workflow's status; memberId and entityId
     * appear in the body as well as in the URL.
     */
    private HttpResponse<String> changeStatus(final String entityId, final TestBrowser as, final TestPerson person,
            final String workflow, final String status) {
        return as.json("PUT", API + entityId + "/members/" + person.getProfileId().asString(),
                "{\"memberId\": \"" + person.getProfileId().asString() + "\", \"entityId\": \"" + entityId
                        + "\", \"entityMemberStatus\": {\"" + workflow + "\": \"" + status + "\"}}");
    }

    @Test
    void anAppCreatesAGroupThatItsAdministratorDeletes() throws Exception {
        final String name = TestEntities.uniqueName("Group");
        final String id = create(name);

        final JsonNode entity = JSON.readTree(_asAdmin.get(API + id).body());
        assertThat(entity.path("name").asText()).isEqualTo(name);
        // The creator's administrative workflow status is ADMIN.
        assertThat(entity.path("memberStatus").path("administrativeWorkflowStatus").asText()).isEqualTo("ADMIN");

        // A plain member is refused with 403; then the admin deletes, and the entity reads as 404.
        assertThat(_asMember.send("DELETE", API + id, null, null).statusCode()).isEqualTo(403);
        assertThat(_asAdmin.send("DELETE", API + id, null, null).statusCode()).isEqualTo(200);
        assertThat(_asAdmin.get(API + id).statusCode()).isEqualTo(404);
    }

    @Test
    void aColleagueJoinsAndLeavesThroughHisMemberStatus() throws Exception {
        final String id = create(TestEntities.uniqueName("Group"));
        // A colleague who has not joined starts with NONE.
        assertThat(memberStatus(id, _asMember, _member)).isEqualTo("NONE");

        assertThat(changeMemberStatus(id, _asMember, _member, "MEMBER").statusCode()).isEqualTo(200);
        assertThat(memberStatus(id, _asMember, _member)).isEqualTo("MEMBER");
        final JsonNode members = JSON.readTree(_asAdmin.get(API + id + "/members").body());
        // The member list holds both the creator and the colleague who joined.
        assertThat(members.findValuesAsText("memberId")).contains(_admin.getProfileId().asString(),
                _member.getProfileId().asString());

        assertThat(changeMemberStatus(id, _asMember, _member, "NONE").statusCode()).isEqualTo(200);
        assertThat(memberStatus(id, _asMember, _member)).isEqualTo("NONE");
        // Setting one's own status to HAS_INVITATION is refused with any status except 200.
        assertThat(changeMemberStatus(id, _asMember, _member, "HAS_INVITATION").statusCode()).isNotEqualTo(200);
    }

    @Test
    void aColleagueWhoMaybeAttendsAnEventLeavesItThroughHisEventStatus() throws Exception {
        // The appointment is created by the admin over GWT RPC; its id string then serves the REST
        // calls.
        final String id = new TestEntities(new GwtRpc(_asAdmin))
                .create(EntityType.APPOINTMENT, TestEntities.uniqueName("Event")).asString();

        assertThat(changeStatus(id, _asMember, _member, "eventWorkflowStatus", "IS_MAYBE_ATTENDING").statusCode())
                .isEqualTo(200);
        assertThat(status(id, _asMember, _member, "eventWorkflowStatus")).isEqualTo("IS_MAYBE_ATTENDING");

        assertThat(changeStatus(id, _asMember, _member, "eventWorkflowStatus", "NONE").statusCode()).isEqualTo(200);
        assertThat(status(id, _asMember, _member, "eventWorkflowStatus")).isEqualTo("NONE");
    }

    @Test
    void theGroupsOfATypeAreListed() throws Exception {
        final String name = TestEntities.uniqueName("Listed group");
        create(name);

        String listing = "";
        // The listing may lag behind the creation, so it is fetched up to 30 times one second
        // apart and stops once the name appears. count=1000 asks for enough entries to include the
        // new group.
        for (int attempt = 0; attempt < 30 && !listing.contains(name); attempt++) {
            Thread.sleep(1000);
            listing = _asMember.get(API + "all/GROUP?count=1000").body();
        }
        assertThat(listing).contains(name);
    }
}
