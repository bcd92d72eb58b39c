/*
 * Logs freshly created test persons into the running application and calls the menu service by
 * method name over GwtRpc. One test checks that the menus of a plain person arrive and that the
 * profile menu belongs to the caller. The other compares the allowed system actions of two persons
 * of one tenant that differ only in the SUPERADMIN role.
 */
package de.braretix.onx.menu.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.menu.presentation.shared.MenuRemoteService;
import de.braretix.onx.menu.presentation.shared.model.ProfileMenu;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The client builds its menus (main menu, profile menu, "create" menu) from the menu service.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class MenuRemoteServiceImplTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void clientGetsTheMenusOfThePerson() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        // One logged-in rpc serves all three calls, so each answer is for the same person.
        final GwtRpc rpc = new GwtRpc(new TestBrowser(_port).loginAs(person));

        final ProfileMenu profileMenu = rpc.call(MenuRemoteService.class, "getProfileMenu");
        final List<?> links = rpc.call(MenuRemoteService.class, "getPageMenuLinks");
        final Object createMenu = rpc.call(MenuRemoteService.class, "getPageMenuCreateEntityInfo");

        // The profile menu is tied to the caller: its person id must match the person that logged
        // in.
        assertThat(profileMenu.getPerson().getId()).isEqualTo(person.getPersonId());
        assertThat(profileMenu.getLanguages()).isNotEmpty();
        // Links and the create menu are only checked to be present, because their content depends
        // on the data of the person.
        assertThat(links).isNotNull();
        assertThat(createMenu).isNotNull();
    }

    @Test
    void systemFunctionsAreOfferedToAdministratorsOnly() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson person = persons.createPerson();
        // The admin is created in the person's tenant, so the role is the only difference between
        // the two calls.
        final TestPerson admin = persons.grantRoles(persons.createPerson(person.getTenantId()), "SUPERADMIN");

        final Set<?> ofPerson = new GwtRpc(new TestBrowser(_port).loginAs(person))
                .call(MenuRemoteService.class, "getAllowedSystemActions");
        final Set<?> ofAdmin = new GwtRpc(new TestBrowser(_port).loginAs(admin))
                .call(MenuRemoteService.class, "getAllowedSystemActions");

        // A person without the role gets an empty set, the admin a non-empty one.
        assertThat(ofPerson).isEmpty();
        assertThat(ofAdmin).isNotEmpty();
    }
}
