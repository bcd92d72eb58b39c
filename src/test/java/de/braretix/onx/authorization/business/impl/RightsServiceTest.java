/*
 * Checks entity rights in two ways against the running application: directly, by asking a person's
 * AuthorizationContext whether an action is allowed on an entity, and over HTTP, by posting into a
 * group's workstream. setUp makes an admin and a colleague in the admin's tenant, along with a
 * TestEntities that creates entities through GWT-RPC while logged in as the admin, so the admin
 * creates every group here. Each test creates a group, with default or explicit privacy options,
 * and then compares what the admin, the colleague and a person made without the admin's tenant may
 * do.
 */
package de.braretix.onx.authorization.business.impl;

import static de.braretix.onx.common.shared.model.action.StaticEntityAction.ENTITY_JOIN;
import static de.braretix.onx.common.shared.model.action.StaticEntityAction.ENTITY_JOIN_REQUEST;
import static de.braretix.onx.common.shared.model.action.StaticEntityAction.ENTITY_MODIFY;
import static de.braretix.onx.common.shared.model.action.StaticEntityAction.ENTITY_READ_DETAILS;
import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.container.presentation.server.TestEntities;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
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
 * The entity rights that rest on an entity's privacy settings (RightsService): reading, editing, joining and
 * asking to join follow the options chosen for the entity (and the forced ones of the configuration), writing
 * into a component follows the roles the component is opened for.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class RightsServiceTest {

    /**
     * Used only in post, to turn the Quill delta into an escaped JSON string.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private AuthorizationContextProvider _contexts;

    /**
     * Renewed in setUp before each test, so every test works with its own persons.
     */
    private TestPersons _persons;
    private TestPerson _admin;
    private TestPerson _colleague;
    private TestEntities _entities;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _admin = _persons.createPerson();
        _colleague = _persons.createPerson(_admin.getTenantId());
        // Entities are created by the logged-in admin, so the admin is their creator in every
        // test.
        _entities = new TestEntities(new GwtRpc(new TestBrowser(_port).loginAs(_admin)));
    }

    @Test
    void defaultGroupIsReadAndJoinedByColleaguesOnly() throws Exception {
        // Created with the default privacy options.
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Rights"));

        assertThat(context(_admin).may(group, ENTITY_READ_DETAILS)).isTrue();
        assertThat(context(_admin).may(group, ENTITY_MODIFY)).isTrue();
        assertThat(context(_colleague).may(group, ENTITY_READ_DETAILS)).isTrue();
        // A default group lets colleagues join directly, and in that case a join request is not
        // allowed to them as well.
        assertThat(context(_colleague).may(group, ENTITY_JOIN)).isTrue();
        assertThat(context(_colleague).may(group, ENTITY_JOIN_REQUEST)).isFalse();
        assertThat(context(_colleague).may(group, ENTITY_MODIFY)).isFalse();

        final TestPerson stranger = _persons.createPerson();
        // A person made without the admin's tenant can neither read nor join the group.
        assertThat(context(stranger).may(group, ENTITY_READ_DETAILS)).isFalse();
        assertThat(context(stranger).may(group, ENTITY_JOIN)).isFalse();
    }

    @Test
    void membersOnlyGroupIsHiddenAndCanOnlyBeAskedFor() throws Exception {
        // none() for the first two option sets and LOGGED_IN for the third; by the checks below
        // this hides the group from colleagues and leaves them only the join request.
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Rights"), TestEntities.none(),
                TestEntities.none(), ImmutableSet.of("LOGGED_IN"));

        // The creator still reads the hidden group.
        assertThat(context(_admin).may(group, ENTITY_READ_DETAILS)).isTrue();
        assertThat(context(_colleague).may(group, ENTITY_READ_DETAILS)).isFalse();
        assertThat(context(_colleague).may(group, ENTITY_JOIN)).isFalse();
        assertThat(context(_colleague).may(group, ENTITY_JOIN_REQUEST)).isTrue();
    }

    @Test
    void onlyMembersWriteIntoTheWorkstream() throws Exception {
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Rights"));
        final TestBrowser colleague = new TestBrowser(_port).loginAs(_colleague);

        // The admin may post (200), while the colleague, not yet a member, gets 403.
        assertThat(post(new TestBrowser(_port).loginAs(_admin), group).statusCode()).isEqualTo(200);
        assertThat(post(colleague, group).statusCode()).isEqualTo(403);

        // The colleague adds their own profile to the group with memberWorkflowStatus MEMBER; path
        // and body both carry the group and profile ids.
        assertThat(colleague.json("PUT", "/api/v1/entity/" + group.asString() + "/members/" + _colleague.getProfileId().asString(),
                "{\"memberId\": \"" + _colleague.getProfileId().asString() + "\", \"entityId\": \"" + group.asString()
                        + "\", \"entityMemberStatus\": {\"memberWorkflowStatus\": \"MEMBER\"}}").statusCode()).isEqualTo(200);
        // After joining, the same post succeeds, so write access here follows membership.
        assertThat(post(colleague, group).statusCode()).isEqualTo(200);
    }

    /**
     * Rights are asked for the person's own id and tenant, with the locale "en".
     */
    private AuthorizationContext context(final TestPerson person) throws Exception {
        return _contexts.getAuthorizationContext(person.getPersonId(), person.getTenantId(), "en");
    }

    /**
     * Posts "Hello" both as text and as a Quill delta.
     */
    private static HttpResponse<String> post(final TestBrowser browser, final EntityId entity) throws Exception {
        final String quill = "{\"ops\":[{\"insert\":\"Hello\\n\"}]}";
        // writeValueAsString makes the delta a quoted, escaped string, e.g. {"ops":...} becomes
        // "{\"ops\":...}", so quillDelta is sent as a string, not as a nested object.
        return browser.json("POST", "/api/v1/workstream/" + entity.asString(),
                "{\"text\":\"Hello\",\"quillDelta\":" + JSON.writeValueAsString(quill) + "}");
    }
}
