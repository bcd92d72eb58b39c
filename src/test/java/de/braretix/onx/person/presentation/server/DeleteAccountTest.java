/*
 * Checks account deletion through the deleteAccount GWT-RPC call. With the correct password the
 * browser's JWT is cleared and login is refused. The person is then gone or marked deleted, and
 * person_backup holds a row with the person's e-mail. With a wrong password the account keeps
 * working. Besides PersonService, the test reads the database directly through a JdbcTemplate on
 * the application's DataSource.
 */
package de.braretix.onx.person.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellebex.toro.account.shared.model.WrongPasswordException;

import de.braretix.ToroApplication;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * A person deletes the own account with the password (account settings page, GWT-RPC); the data is archived
 * and the person logged out for good.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class DeleteAccountTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PersonService _personService;

    @Autowired
    private DataSource _dataSource;

    @Test
    void personDeletesTheOwnAccount() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        new GwtRpc(browser).call(PersonController.class, "deleteAccount", person.getPassword());

        // The browser that made the call no longer holds a JWT, so the deletion also ends its own
        // session.
        assertThat(browser.jwt()).isNull();
        assertThat(new TestBrowser(_port).login(person.getEmail(), person.getPassword()).statusCode()).isEqualTo(401);
        final DBPerson deleted = _personService.getPersonById(person.getPersonId());
        // Either outcome passes: the lookup may return null or a person flagged as deleted.
        assertThat(deleted == null || deleted.isDeleted()).isTrue();
        // queryForObject throws when no row or more than one row matches, so this also asserts
        // exactly one backup row for the id.
        assertThat(new JdbcTemplate(_dataSource).queryForObject("SELECT email FROM person_backup WHERE id = ?", String.class,
                person.getPersonId().getId())).isEqualTo(person.getEmail());
    }

    @Test
    void wrongPasswordKeepsTheAccount() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final GwtRpc rpc = new GwtRpc(new TestBrowser(_port).loginAs(person));

        assertThrows(WrongPasswordException.class, () -> rpc.call(PersonController.class, "deleteAccount", "wrong"));

        // The account still logs in after the refused deletion.
        assertThat(new TestBrowser(_port).login(person.getEmail(), person.getPassword()).statusCode()).isEqualTo(302);
    }
}
