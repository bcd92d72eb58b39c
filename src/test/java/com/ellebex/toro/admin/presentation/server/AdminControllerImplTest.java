/*
 * Each test starts the whole application on a random port and calls AdminController methods
 * through GWT-RPC as a person logged in through a TestBrowser. The cache test changes a row with
 * plain SQL, below the service, and then shows that the service sees the change only after
 * flushCache. The other tests check that every maintenance job runs for a super administrator and
 * that a person without that role gets PermissionDeniedException.
 */
package com.ellebex.toro.admin.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellebex.toro.admin.presentation.client.AdminController;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.ToroApplication;
import de.braretix.onx.person.business.PersonService;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The super administrator's maintenance page: flushing the caches, synchronising the other services, reloading
 * the configuration; other users are refused.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class AdminControllerImplTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PersonService _personService;

    @Autowired
    private JdbcTemplate _jdbcTemplate;

    @Test
    void flushCacheShowsWhatChangedInTheDatabase() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        // The person is created in the administrator's own tenant.
        final TestPerson person = persons.createPerson(admin.getTenantId());
        final String oldName = _personService.getPersonById(person.getPersonId()).getLastName();
        final String newName = "Renamed-" + UUID.randomUUID();
        // The plain SQL update goes past PersonService, so its cache still holds the old name.
        _jdbcTemplate.update("UPDATE person SET last_name = ? WHERE id = ?", newName, person.getPersonId().getId());
        // This shows that the stale value is served before the flush; without it the final
        // assertion would prove nothing.
        assertThat(_personService.getPersonById(person.getPersonId()).getLastName()).isEqualTo(oldName);

        rpc(admin).call(AdminController.class, "flushCache");

        assertThat(_personService.getPersonById(person.getPersonId()).getLastName()).isEqualTo(newName);
    }

    @Test
    void synchronisationsAndReloadsRunForTheSuperAdmin() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final GwtRpc admin = rpc(persons.grantRoles(persons.createPerson(), "SUPERADMIN"));

        // The jobs run one after another in this order; the loop passes only if none of the calls
        // throws.
        for (final String job : new String[] { "syncAllPermissions", "syncJustPeople", "syncJustDrive", "syncRoles",
                "syncEntityItems", "indexEntityAnchors", "syncConversationNodes", "reloadConfigFile", "adjustEntityStatus",
                "reloadOverrideLess" }) {
            admin.call(AdminController.class, job);
        }
        // the configured person roles stay assignable after the reload of the configuration
        assertThat(_jdbcTemplate.queryForList("SELECT name FROM role_name", String.class)).contains("SUPERADMIN");
    }

    @Test
    void otherUsersAreRefused() {
        final GwtRpc user = rpc(new TestPersons(_context).createPerson());

        // A person without the role is turned away by the call itself.
        assertThatThrownBy(() -> user.call(AdminController.class, "flushCache"))
                .isInstanceOf(PermissionDeniedException.class);
    }

    private GwtRpc rpc(final TestPerson person) {
        // Each call makes a new browser and logs it in, so every GwtRpc has its own session.
        return new GwtRpc(new TestBrowser(_port).loginAs(person));
    }
}
