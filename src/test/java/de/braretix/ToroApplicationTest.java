/*
 * Starts the full application context on a random port and checks that the actuator health
 * endpoint answers 200 through Spring's TestRestTemplate, which targets that port.
 */
package de.braretix;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;

/**
 * The program starts with all its beans and answers HTTP.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ToroApplicationTest {

    @Autowired
    private TestRestTemplate _rest;

    @Test
    void startsAndAnswers() {
        // Only the status is checked; a 200 from health shows the server is up and answering. The
        // body is ignored.
        final ResponseEntity<String> health = _rest.getForEntity("/actuator/health", String.class);
        assertThat(health.getStatusCode()).isEqualTo(HttpStatus.OK);
    }
}
