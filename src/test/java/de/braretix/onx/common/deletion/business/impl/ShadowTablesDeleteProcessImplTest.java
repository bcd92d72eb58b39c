/*
 * Tests the data-retention job that purges the shadow-table backups of deleted persons and their
 * finished delete actions. Each test deletes a fresh person through the REST API as a super
 * administrator, which leaves one row in person_backup. It then changes the retention settings
 * through TestSettings before the purge runs. One test lets the cron schedule trigger the job; the
 * others call deleteOldRecords directly, with a minimum age that either keeps or releases the
 * records.
 */
package de.braretix.onx.common.deletion.business.impl;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.common.deletion.business.ShadowTablesDeleteProcess;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The data retention job (cron setting "Settings/Data Retention/Delete task cron expression") deletes the
 * backups of deleted data (the shadow tables) and their delete actions once they are older than the minimum time.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ShadowTablesDeleteProcessImplTest {

    /**
     * Setting keys as the settings store names them; MINIMUM_MINUTES holds a number of minutes as
     * text.
     */
    private static final String CRON = "Settings/Data Retention/Delete task cron expression";
    private static final String MINIMUM_MINUTES = "Settings/Data Retention/minimum time";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private JdbcTemplate _jdbcTemplate;

    @Autowired
    private ShadowTablesDeleteProcess _shadowTablesDeleteProcess;

    @Test
    void scheduledJobDeletesTheBackupOfADeletedPerson() throws Exception {
        final TestPerson person = deletedPerson();
        assertThat(backups(person)).isEqualTo(1);

        // A minimum age of 0 makes every backup due, and the six-field cron fires every second.
        // The loop polls every 500 ms for up to 60 seconds.
        try (TestSettings settings = new TestSettings(_context).set(MINIMUM_MINUTES, "0").set(CRON, "* * * * * ?")) {
            final long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
            // The deadline uses nanoTime, which is not moved by wall-clock changes.
            while (backups(person) > 0 && System.nanoTime() < end) {
                Thread.sleep(500);
            }
        }

        assertThat(backups(person)).isZero();
        assertThat(deleteActions(person)).isZero();
    }

    @Test
    void backupsYoungerThanTheMinimumTimeStay() {
        final TestPerson person = deletedPerson();

        // A backup made moments ago is about 0 minutes old, below the minimum of 30, so both rows
        // stay.
        try (TestSettings settings = new TestSettings(_context).set(MINIMUM_MINUTES, "30")) {
            _shadowTablesDeleteProcess.deleteOldRecords();
        }

        assertThat(backups(person)).isEqualTo(1);
        assertThat(deleteActions(person)).isEqualTo(1);
    }

    @Test
    void theMinimumTimeIsInMinutes() {
        final TestPerson person = deletedPerson();
        // deleted two hours ago
        _jdbcTemplate.update("UPDATE person_backup SET deleted_at = deleted_at - INTERVAL '2 hours' WHERE id = ?",
                person.getPersonId().getId());
        _jdbcTemplate.update("UPDATE delete_action SET deleted_at = deleted_at - INTERVAL '2 hours' WHERE item_id = ?",
                person.getProfileId().asString());

        try (TestSettings settings = new TestSettings(_context).set(MINIMUM_MINUTES, "60")) {
            _shadowTablesDeleteProcess.deleteOldRecords();
        }

        assertThat(backups(person)).isZero();
        assertThat(deleteActions(person)).isZero();
    }

    /** A person that a super administrator deleted (its data is kept in the shadow table person_backup). */
    private TestPerson deletedPerson() {
        final TestPersons persons = new TestPersons(_context);
        // The super administrator shares a tenant with the person it deletes; the DELETE must
        // answer 200 or the test fails here.
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        final TestPerson person = persons.createPerson(admin.getTenantId());
        assertThat(new TestBrowser(_port).loginAs(admin)
                .send("DELETE", "/profile/api/v1/" + person.getProfileId().asString() + "/delete", null, null)
                .statusCode()).isEqualTo(200);
        return person;
    }

    /**
     * Counts backup rows by the person id, which differs from the profile id used for delete
     * actions.
     */
    private int backups(final TestPerson person) {
        return _jdbcTemplate.queryForObject("SELECT count(*) FROM person_backup WHERE id = ?", Integer.class,
                person.getPersonId().getId());
    }

    private int deleteActions(final TestPerson person) {
        // Only finished delete actions count, so an action that is recorded but not finished gives
        // 0 here.
        return _jdbcTemplate.queryForObject("SELECT count(*) FROM delete_action WHERE item_id = ? AND finished",
                Integer.class, person.getProfileId().asString());
    }
}
