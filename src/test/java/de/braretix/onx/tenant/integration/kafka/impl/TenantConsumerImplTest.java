/*
 * Publishes tenant records on the just.tenants topic through the string producer, then polls the
 * tenant, theme and invitation services until the consumer has stored what they carry. send puts
 * the tenant id into the record key and also as an id field at the head of the JSON, and a null
 * value stands for a deleted tenant. The polling helpers wait up to 60 s because consumption runs
 * apart from the test thread.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;

import java.time.Duration;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * The administration service publishes its tenants on just.tenants; the program keeps name, logo, DeepL key,
 * colour, invitation code and tracking settings, and forgets a deleted tenant.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class TenantConsumerImplTest {

    private static final String TOPIC = "just.tenants";

    /**
     * The qualifier selects the producer bean by its name.
     */
    @Autowired
    @Qualifier("KAFKA_STRING_PRODUCER")
    private KafkaCleaningProducer<String, String> _producer;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private ThemeService _themeService;

    @Autowired
    private TenantInvitationService _tenantInvitationService;

    @Test
    void publishedTenantIsStoredAndDeletedTenantIsRemoved() throws Exception {
        // A random tenant id keeps each test independent of records that earlier runs left on the
        // topic.
        final TenantId tenantId = new TenantId(UUID.randomUUID());
        final String name = "Tenant " + tenantId.getId();
        final String invitationCode = "invite-" + tenantId.getId();
        // Theme settings are keyed by upper-case names. The logo id sent in the theme ends up on
        // the tenant itself, as the assertions below check.
        send(tenantId, "{\"name\":\"" + name + "\",\"invitationCode\":\"" + invitationCode + "\",\"deeplKey\":\"k:fx\","
                + "\"theme\":{\"TENANT_LOGO_ID\":\"logo-1\",\"GLOBAL_HIGHLIGHT_COLOR\":\"#123456\"},"
                + "\"trackingSettings\":{\"matomoUrl\":\"https://matomo.example.org\",\"matomoSiteId\":\"7\","
                + "\"cookieBannerEnabled\":true}}");

        // Waits until the consumer has stored the tenant; every later check reads what that one
        // record produced.
        final Tenant tenant = await(() -> _tenantService.getTenantById(tenantId));
        assertThat(tenant.getName()).isEqualTo(name);
        assertThat(tenant.getLogoId()).isEqualTo("logo-1");
        assertThat(tenant.getDeeplKey()).isEqualTo("k:fx");
        assertThat(_themeService.getTheme(tenantId).getGlobalHighlightColor()).isEqualTo("#123456");
        // The invitation code must resolve back to this tenant.
        assertThat(_tenantInvitationService.checkTenantInvitationCode(invitationCode).getTenantId()).isEqualTo(tenantId);

        // A null value deletes the tenant, so the wait below checks that it disappears.
        send(tenantId, null);
        awaitTrue(() -> _tenantService.getTenantById(tenantId).isEmpty());
    }

    @Test
    void changedTenantIsUpdated() throws Exception {
        final TenantId tenantId = new TenantId(UUID.randomUUID());
        send(tenantId, "{\"name\":\"Before\",\"theme\":{\"GLOBAL_HIGHLIGHT_COLOR\":\"#000000\"}}");
        // The first record must be stored before the second is sent; otherwise the later wait
        // could see the final name without the update path ever running.
        await(() -> _tenantService.getTenantById(tenantId));

        send(tenantId, "{\"name\":\"After\",\"theme\":{\"GLOBAL_HIGHLIGHT_COLOR\":\"#ffffff\"}}");

        // Waits for the new name rather than for presence, since the tenant already exists.
        awaitTrue(() -> "After".equals(_tenantService.getTenantById(tenantId).map(Tenant::getName).orElse(null)));
        assertThat(_themeService.getTheme(tenantId).getGlobalHighlightColor()).isEqualTo("#ffffff");
    }

    @Test
    void tenantWithoutThemeIsStored() throws Exception {
        final TenantId tenantId = new TenantId(UUID.randomUUID());
        // No theme object at all; the tenant must still be stored.
        send(tenantId, "{\"name\":\"Without theme\"}");

        assertThat(await(() -> _tenantService.getTenantById(tenantId)).getName()).isEqualTo("Without theme");
    }

    @Test
    void recordWithAnInvalidKeyIsSkipped() throws Exception {
        // The key is no tenant id. The consumer must skip this record and go on, which the later
        // record being stored proves.
        _producer.send(new ProducerRecord<>(TOPIC, "not-a-tenant", "{\"name\":\"x\",\"theme\":{}}")).get();
        final TenantId tenantId = new TenantId(UUID.randomUUID());
        send(tenantId, "{\"name\":\"After the bad one\",\"theme\":{\"GLOBAL_HIGHLIGHT_COLOR\":\"#000000\"}}");

        assertThat(await(() -> _tenantService.getTenantById(tenantId)).getName()).isEqualTo("After the bad one");
    }

    /** Sends the tenant as the administration service does: key and "id" are the tenant id. */
    private void send(final TenantId tenantId, final String json) throws Exception {
        // json.substring(1) drops the opening brace, so {"name":"x"} becomes {"id":"<tenant
        // id>","name":"x"}. A null json stays null and deletes the tenant.
        final String value = json == null ? null : "{\"id\":\"" + tenantId.asString() + "\"," + json.substring(1);
        // get() blocks until the send completes, so the record is on the topic before the test
        // starts waiting.
        _producer.send(new ProducerRecord<>(TOPIC, tenantId.asString(), value)).get();
    }

    /**
     * Polls every 200 ms until the supplier yields a value, for at most 60 s. After that an
     * AssertionError fails the test.
     */
    private static <T> T await(final Supplier<Optional<T>> value) throws InterruptedException {
        final long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (System.nanoTime() < end) {
            final Optional<T> result = value.get();
            if (result.isPresent()) {
                return result.get();
            }
            Thread.sleep(200);
        }
        throw new AssertionError("nothing arrived within 60 s");
    }

    private static void awaitTrue(final Supplier<Boolean> condition) throws InterruptedException {
        // Adapts a true/false condition to await by mapping true to a present value and false to
        // an empty one.
        await(() -> condition.get() ? Optional.of(Boolean.TRUE) : Optional.empty());
    }
}
