/*
 * Checks the state the program reaches after start. The stored current version must equal the
 * configured one, and every update processor's type must be recorded for that version in
 * version_update_process. The listed Kafka topics must exist, and role_name must hold exactly the
 * configured person roles. The version test polls the version service's finished flag, then
 * triggers the update check a second time to see which processes run again.
 */
package de.braretix.onx.server;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.core.KafkaAdmin;
import org.springframework.test.context.ActiveProfiles;

/**
 * When the program has started, the update processes of its version have run once and are recorded, the Kafka
 * topics it needs exist and the configured person roles can be assigned.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class JucoVersionUpdateCheckerTest {

    /**
     * The configured program version; both the current-version assertion and the recorded-process
     * query compare against it.
     */
    @Value("${justconnect.version}")
    private String _version;

    @Autowired
    private JucoServerVersionService _versionService;

    /**
     * Spring injects every bean of this type, and each one's process type must appear among the
     * recorded rows.
     */
    @Autowired
    private List<JucoServerVersionUpdateProcessor> _processors;

    @Autowired
    private JdbcTemplate _jdbcTemplate;

    @Autowired
    private KafkaAdmin _kafkaAdmin;

    @Autowired
    private ConfigFileService _configFileService;

    @Test
    void updateProcessesOfTheVersionRanOnceAndAreRecorded() throws Exception {
        awaitFinished();
        assertThat(_versionService.getCurrentVersion()).isEqualTo(_version);
        // Only containment is checked, so rows beyond the processors' types do not fail this
        // assertion.
        assertThat(recorded()).containsAll(_processors.stream().map(p -> p.getProcessType().name())
                .collect(Collectors.toList()));

        // as on the next start: only the process that runs on every update runs again
        final List<String> before = recorded();
        // Starts the update check again, as a restart would. The wait that follows polls until the
        // service reports all processes finished.
        _versionService.checkJucoVersionUpdate();
        awaitFinished();
        // A mutable copy, because the earlier rows are removed from it one at a time. List.remove
        // takes out one occurrence per call, so with two earlier UPDATE_VISIBILITIES rows and
        // three now, exactly one stays.
        final List<String> again = new ArrayList<>(recorded());
        before.forEach(again::remove);
        assertThat(again).containsOnly("UPDATE_VISIBILITIES");
    }

    private void awaitFinished() throws InterruptedException {
        // The deadline is measured with System.nanoTime, 60 s from now. Polling every 200 ms gives
        // at most about 300 checks.
        final long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!_versionService.getAllUpdateProcessesFinished() && System.nanoTime() < end) {
            Thread.sleep(200);
        }
        // Turns a timeout into a test failure instead of letting the test continue with unfinished
        // processes.
        assertThat(_versionService.getAllUpdateProcessesFinished()).isTrue();
    }

    /** The process types that ran for the version, once a run. */
    private List<String> recorded() {
        // Returns one row per run, so a process that ran twice for this version appears twice,
        // which is what the difference above relies on.
        return _jdbcTemplate.queryForList("SELECT process_type FROM version_update_process WHERE version = ?",
                String.class, _version);
    }

    @Test
    void kafkaTopicsOfTheProgramExist() {
        // KafkaAdmin is asked for all seven topics by name, and the result must hold one entry for
        // each.
        assertThat(_kafkaAdmin.describeTopics("just.tenants", "just.roles", "just.items", "just.entity.anchor",
                "just.export.memberGroupUpdates", "just.export.memberRoleUpdates", "just.import.fieldMapping"))
                .hasSize(7);
    }

    @Test
    void configuredPersonRolesAreStored() {
        final List<String> configured = _configFileService.getConfigFile().getAllPersonRoles().stream()
                .map(PersonRole::getName).collect(Collectors.toList());

        // The comparison ignores order but not counts, so a role stored twice or a stored role
        // that is not configured fails the test.
        assertThat(_jdbcTemplate.queryForList("SELECT name FROM role_name", String.class))
                .containsExactlyInAnyOrderElementsOf(configured);
    }
}
