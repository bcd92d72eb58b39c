/*
 * Runs the whole application. A test person creates a group over HTTP, then the test publishes
 * drive change records for that group to Kafka. It then polls the workstream data service until
 * the expected activity message appears or disappears. sendChange wraps one trigger built by
 * trigger into a change record keyed by the entity id. await repeats a query every 200 ms for up
 * to 60 s, because the records are handled asynchronously. Each test makes its own person, group
 * and random document ids, so the tests share no data.
 */
package de.braretix.onx.workstream.business.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The drive service publishes the changes of an entity's files on just.drive.changes; a new file becomes an
 * activity message of the entity's workstream, a deleted file takes its messages with it.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class DriveActivityMessageGeneratorTest {

    private static final String TOPIC = "just.drive.changes";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    @Qualifier("KAFKA_STRING_PRODUCER")
    private KafkaCleaningProducer<String, String> _producer;

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Test
    void newFileBecomesAnActivityMessageAndDeletedFileRemovesIt() throws Exception {
        final TestPerson admin = new TestPersons(_context).createPerson();
        final EntityId entityId = createGroup(admin);
        final DriveDocumentId documentId = new DriveDocumentId(UUID.randomUUID().toString());

        // A null purpose leaves the purpose field out of the record; the other test sets IMPORT
        // instead.
        sendChange(entityId, trigger(documentId, "NEW_FILE", 1, "report.pdf", admin), null);

        final DBWorkstreamMessage message = await(() -> messages(documentId));
        assertThat(message.getOriginItemId()).isEqualTo(entityId);
        assertThat(message.getAuthorId()).isEqualTo(admin.getProfileId());
        assertThat(message.getAttribute("document_name")).isEqualTo("report.pdf");

        sendChange(entityId, trigger(documentId, "DELETED_FILE", 1, "report.pdf", admin), null);
        // The supplier inverts the check: it returns a one-element set only once no message is
        // left, so await stops after the delete has taken effect; its return value is ignored.
        await(() -> messages(documentId).isEmpty() ? Set.of(Boolean.TRUE) : Set.of());
    }

    @Test
    void importedFilesMakeNoActivity() throws Exception {
        final TestPerson admin = new TestPersons(_context).createPerson();
        final EntityId entityId = createGroup(admin);
        final DriveDocumentId imported = new DriveDocumentId(UUID.randomUUID().toString());
        final DriveDocumentId uploaded = new DriveDocumentId(UUID.randomUUID().toString());

        sendChange(entityId, trigger(imported, "NEW_FILE", 1, "old.pdf", admin), "IMPORT");
        sendChange(entityId, trigger(uploaded, "NEW_FILE", 1, "new.pdf", admin), null);

        // Both records use the entity id as key and so go to one partition in send order. The
        // upload's message showing up is taken as the point by which the earlier import record was
        // handled too, which gives the empty check meaning.
        await(() -> messages(uploaded));
        assertThat(messages(imported)).isEmpty();
    }

    private EntityId createGroup(final TestPerson admin) throws Exception {
        final HttpResponse<String> created = new TestBrowser(_port).loginAs(admin).json("POST", "/api/v1/entity/",
                "{\"name\":\"Drive group " + UUID.randomUUID() + "\",\"entityType\":\"GROUP\",\"adminId\":\""
                        + admin.getProfileId().asString() + "\"}");
        assertThat(created.statusCode()).as(created.body()).isEqualTo(200);
        // The body is a JSON string holding the new id; readTree plus asText strips the quotes
        // before parsing.
        return EntityId.parse(new ObjectMapper().readTree(created.body()).asText());
    }

    private Collection<DBWorkstreamMessage> messages(final DriveDocumentId documentId) {
        // Looks only at DRIVE_DOCUMENT_NEW_VERSION messages with this document as subject; the map
        // keys are dropped, and an empty collection means none exist yet.
        return _workstreamDataService.getMessagesForTypeAndSubject(Set.of(WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION),
                Set.of(documentId)).values();
    }

    private static String trigger(final DriveDocumentId documentId, final String type, final int version, final String name,
            final TestPerson owner) {
        // Values are concatenated unescaped, so names must hold no quote or backslash; ownerId is
        // written without quotes, and changeDate is the current instant in ISO-8601 form.
        return "{\"documentId\":\"" + documentId.getId() + "\",\"type\":\"" + type + "\",\"version\":" + version
                + ",\"name\":\"" + name + "\",\"changeDate\":\"" + Instant.now() + "\",\"ownerId\":"
                + owner.getPersonId().getId() + "}";
    }

    private void sendChange(final EntityId entityId, final String trigger, final String purpose) throws Exception {
        final String json = "{\"changeId\":\"" + UUID.randomUUID() + "\",\"itemId\":\"" + entityId.asString() + "\","
                + (purpose == null ? "" : "\"purpose\":\"" + purpose + "\",") + "\"changeDate\":\"" + Instant.now()
                + "\",\"triggers\":[" + trigger + "]}";
        // get blocks until the broker acknowledges the record, so a send failure fails the test
        // here rather than as a timeout in await.
        _producer.send(new ProducerRecord<>(TOPIC, entityId.asString(), json)).get();
    }

    private static <T> T await(final Supplier<Collection<T>> values) throws InterruptedException {
        // nanoTime is monotonic; at 200 ms per round the deadline allows about 300 polls, fewer
        // when a query itself takes time.
        final long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (System.nanoTime() < end) {
            final Collection<T> found = values.get();
            if (!found.isEmpty()) {
                return found.iterator().next();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("nothing arrived within 60 s");
    }
}
