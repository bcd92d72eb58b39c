/*
 * Checks internal admin endpoints over HTTP. The flush of one person is proven by loading the
 * person through PersonService, changing the database row directly with JdbcTemplate behind the
 * service's back, flushing, and reading again. The other synchronisation and flush endpoints must
 * each answer 204.
 */
package de.braretix.connect.api.internal.controller;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.person.business.PersonService;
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
 * The internal API that the operators call: flushing the cache of one person, synchronising the other
 * services.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class SuperAdminControllerTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PersonService _personService;

    @Autowired
    private JdbcTemplate _jdbcTemplate;

    @Test
    void flushOfOnePersonShowsItsChange() {
        final TestPerson person = new TestPersons(_context).createPerson();
        // The result is discarded; the read only makes sure any cached copy of the person holds
        // the old name before the direct update.
        _personService.getPersonById(person.getPersonId());
        final String newName = "Flushed-" + UUID.randomUUID();
        // A direct SQL update bypasses PersonService, so a cached copy would still hold the old
        // first name.
        _jdbcTemplate.update("UPDATE person SET first_name = ? WHERE id = ?", newName, person.getPersonId().getId());

        assertThat(new TestBrowser(_port).send("POST", "/internal/admin/flushCache/" + person.getPersonId().getId(), null,
                null).statusCode()).isEqualTo(204);

        // The new name is only seen if the flush dropped the cached copy of that person.
        assertThat(_personService.getPersonById(person.getPersonId()).getFirstName()).isEqualTo(newName);
    }

    @Test
    void invalidPersonIdIsRejected() {
        // A path segment that is not a person id is refused with 400.
        assertThat(new TestBrowser(_port).send("POST", "/internal/admin/flushCache/not-a-person", null, null).statusCode())
                .isEqualTo(400);
    }

    @Test
    void synchronisationsAnswerNoContent() {
        final TestBrowser internal = new TestBrowser(_port);

        for (final String path : new String[] { "/internal/admin/sync/permissions", "/internal/admin/sync/drive",
                "/internal/admin/sync/driveChanges", "/internal/admin/sync/people", "/internal/admin/flushCache",
                "/internal/admin/reloadOverride" }) {
            // as(path) labels a failure with the endpoint that broke the loop.
            assertThat(internal.send("POST", path, null, null).statusCode()).as(path).isEqualTo(204);
        }
    }
}
