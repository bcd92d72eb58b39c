/*
 * Integration tests of account administration. setUp logs in a SUPERADMIN and creates anna in the
 * same tenant. Each test changes her account through the profile API, the connect person API or
 * PersonController RPCs, then reads it back from PersonService through person(). Logins with her
 * credentials show the effect: 302 is a successful login, 401 a refused one. A colleague without
 * the role gets 403 or PermissionDeniedException on every route, and her account stays unchanged.
 */
package de.braretix.profile.api.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * An administrator deactivates and activates, blocks and unblocks user accounts, gives them roles and
 * deletes them (profile API, connect API, GWT-RPC); ordinary persons may do none of it.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class UserAdministrationTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonReadDataService _personReadDataService;

    private TestPersons _persons;
    private TestPerson _admin;
    private TestBrowser _adminBrowser;
    private TestPerson _anna;
    private String _profile;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _admin = _persons.grantRoles(_persons.createPerson(), "SUPERADMIN");
        _adminBrowser = new TestBrowser(_port).loginAs(_admin);
        _anna = _persons.createPerson(_admin.getTenantId());
        // Base path of anna's account in the profile API; the actions are appended to it.
        _profile = "/profile/api/v1/" + _anna.getProfileId().asString();
    }

    @Test
    void administratorDeactivatesBlocksAndDeletesAnAccount() throws Exception {
        assertThat(_adminBrowser.json("PUT", _profile + "/deactivate", null).statusCode()).isEqualTo(200);
        assertThat(person().isActive()).isFalse();
        // A fresh browser with no session tries anna's credentials; 401 shows that a deactivated
        // account cannot log in.
        assertThat(new TestBrowser(_port).login(_anna.getEmail(), _anna.getPassword()).statusCode()).isEqualTo(401);
        // Expects exactly one deactivated account, anna's, in what the administrator counts.
        assertThat(_adminBrowser.get("/profile/api/v1/numberOfDeactivatedUsers").body()).isEqualTo("1");

        assertThat(_adminBrowser.json("PUT", _profile + "/activate", null).statusCode()).isEqualTo(200);
        // 302 is the redirect after a successful login, so activation restored access.
        assertThat(new TestBrowser(_port).login(_anna.getEmail(), _anna.getPassword()).statusCode()).isEqualTo(302);

        // The read-data service is checked before and after blocking, so both read paths must see
        // the blocked flag.
        assertThat(_personReadDataService.getPersonByUid(person().getUid()).isBlocked()).isFalse();
        assertThat(_adminBrowser.json("PUT", _profile + "/block", null).statusCode()).isEqualTo(200);
        assertThat(person().isBlocked()).isTrue();
        assertThat(_personReadDataService.getPersonByUid(person().getUid()).isBlocked()).isTrue();
        assertThat(new TestBrowser(_port).login(_anna.getEmail(), _anna.getPassword()).statusCode()).isEqualTo(401);
        assertThat(_adminBrowser.json("PUT", _profile + "/unblock", null).statusCode()).isEqualTo(200);
        assertThat(person().isBlocked()).isFalse();

        // PUT roles replaces the list, and each answer lists the roles. The second call, with an
        // empty list, removes SUPERADMIN again.
        final JsonNode withRole = JSON.readTree(_adminBrowser.json("PUT", _profile + "/roles", "{\"roles\":[\"SUPERADMIN\"]}").body());
        assertThat(names(withRole.path("roles"))).containsExactly("SUPERADMIN");
        final JsonNode withoutRole = JSON.readTree(_adminBrowser.json("PUT", _profile + "/roles", "{\"roles\":[]}").body());
        assertThat(names(withoutRole.path("roles"))).isEmpty();

        // Deletion marks the person as deleted, and person() still finds the record to check the
        // flag.
        assertThat(_adminBrowser.send("DELETE", _profile + "/delete", null, null).statusCode()).isEqualTo(200);
        assertThat(person().isDeleted()).isTrue();
        assertThat(new TestBrowser(_port).login(_anna.getEmail(), _anna.getPassword()).statusCode()).isEqualTo(401);
    }

    @Test
    void deactivatedAccountsOfTheTenantArePurged() {
        final TestPerson other = _persons.createPerson(_admin.getTenantId());
        _adminBrowser.json("PUT", _profile + "/deactivate", null);
        _adminBrowser.json("PUT", "/profile/api/v1/" + other.getProfileId().asString() + "/deactivate", null);

        // The answer body is the number of purged accounts: the two deactivated ones. The active
        // administrator stays.
        assertThat(_adminBrowser.send("DELETE", "/profile/api/v1/deleteAllDeactivatedUsers", null, null).body()).isEqualTo("2");

        assertThat(person().isDeleted()).isTrue();
        assertThat(_personService.getPersonById(other.getPersonId()).isDeleted()).isTrue();
        assertThat(_personService.getPersonById(_admin.getPersonId()).isDeleted()).isFalse();
        assertThat(_adminBrowser.get("/profile/api/v1/numberOfDeactivatedUsers").body()).isEqualTo("0");
    }

    @Test
    void connectApiAndRpcAdministerAccountsToo() throws Exception {
        final String person = "/api/v1/person/" + _anna.getProfileId().asString();
        // The connect API deactivates through a PUT of the person; the body gives type and id
        // besides activated false.
        assertThat(_adminBrowser.json("PUT", person, "{\"typeInfo\":\"PROFILE\",\"id\":\"" + _anna.getProfileId().asString()
                + "\",\"activated\":false}").statusCode()).isEqualTo(200);
        assertThat(person().isActive()).isFalse();

        assertThat(_adminBrowser.json("PUT", person + "/block", null).statusCode()).isEqualTo(200);
        assertThat(person().isBlocked()).isTrue();
        assertThat(_adminBrowser.json("PUT", person + "/unblock", null).statusCode()).isEqualTo(200);
        assertThat(person().isBlocked()).isFalse();

        // The connect API takes the roles as a plain JSON array; the result is read back through
        // the profile API.
        assertThat(_adminBrowser.json("POST", person + "/roles", "[\"SUPERADMIN\"]").statusCode()).isEqualTo(200);
        assertThat(_personService.getPersonById(_anna.getPersonId())).isNotNull();
        assertThat(names(JSON.readTree(_adminBrowser.get(_profile).body()).path("roles"))).containsExactly("SUPERADMIN");

        final GwtRpc rpc = new GwtRpc(_adminBrowser);
        // The RPC activates the inactive account and then blocks it, so both flags are set at
        // once.
        rpc.call(PersonController.class, "setActivated", _anna.getPersonId(), true);
        rpc.call(PersonController.class, "setPersonBlocked", _anna.getPersonId(), true);
        assertThat(person().isActive()).isTrue();
        assertThat(person().isBlocked()).isTrue();
        rpc.call(PersonController.class, "deleteAccountAsSuperadmin", _anna.getPersonId());
        assertThat(person().isDeleted()).isTrue();
    }

    @Test
    void ordinaryPersonAdministersNoAccount() {
        final TestBrowser colleague = new TestBrowser(_port).loginAs(_persons.createPerson(_admin.getTenantId()));

        assertThat(colleague.json("PUT", _profile + "/deactivate", null).statusCode()).isEqualTo(403);
        assertThat(colleague.json("PUT", _profile + "/block", null).statusCode()).isEqualTo(403);
        assertThat(colleague.json("PUT", _profile + "/roles", "{\"roles\":[\"SUPERADMIN\"]}").statusCode()).isEqualTo(403);
        assertThat(colleague.send("DELETE", _profile + "/delete", null, null).statusCode()).isEqualTo(403);
        assertThat(colleague.send("DELETE", "/profile/api/v1/deleteAllDeactivatedUsers", null, null).statusCode()).isEqualTo(403);
        assertThat(colleague.json("PUT", "/api/v1/person/" + _anna.getProfileId().asString() + "/block", null).statusCode())
                .isEqualTo(403);
        // The RPC route signals refusal with PermissionDeniedException instead of a status code.
        assertThrows(PermissionDeniedException.class,
                () -> new GwtRpc(colleague).call(PersonController.class, "setPersonBlocked", _anna.getPersonId(), true));

        // After all the refused calls, anna's account is still active, unblocked and not deleted.
        final DBPerson untouched = person();
        assertThat(untouched.isActive()).isTrue();
        assertThat(untouched.isBlocked()).isFalse();
        assertThat(untouched.isDeleted()).isFalse();
    }

    private DBPerson person() {
        return _personService.getPersonById(_anna.getPersonId());
    }

    /**
     * Collects the text of each array element; a missing field gives an empty list.
     */
    private static List<String> names(final JsonNode array) {
        final List<String> result = new ArrayList<>();
        array.forEach(n -> result.add(n.asText()));
        return result;
    }
}
