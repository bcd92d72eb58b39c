/*
 * Consumes string-keyed tenant records from Kafka and mirrors them into the tenant, theme,
 * invitation and tracking services. Each record key is parsed into a TenantId. A null value
 * deletes that tenant. Any other value is read as JSON into TenantKafkaModel and applied as an
 * upsert of tenant data, highlight colour, invitation code and tracking settings. Records whose
 * key or value cannot be parsed are logged and skipped, so the loop moves on to the next record.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.kafka.model.TenantKafkaModel;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tracking.TrackingService;

import java.util.NoSuchElementException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class TenantConsumerImpl extends AbstractKafkaConsumer<String, String> {

	private static final Logger LOG = LoggerFactory.getLogger(TenantConsumerImpl.class);
	private final TenantService _tenantService;
	private final ThemeService _themeService;
	private final TenantInvitationService _tenantInvitationService;
	private final TrackingService _trackingService;
	private final JucoObjectMapper _jucoObjectMapper;

	@Autowired
	public TenantConsumerImpl(
		final KafkaConfigurationProvider configProvider,
		final TransactionHelper transactionHelper,
		final TenantService tenantService,
		final ThemeService themeService,
		final TenantInvitationService tenantInvitationService,
		final TrackingService trackingService,
		final JucoObjectMapper jucoObjectMapper
	) {
		// Keys and values are both read as strings, matching the String type parameters given to
		// the base class.
		super(configProvider.stringConsumer("just.toro.TenantConsumer"), transactionHelper, "just.tenants");
		_tenantService = tenantService;
		_themeService = themeService;
		_tenantInvitationService = tenantInvitationService;
		_trackingService = trackingService;
		_jucoObjectMapper = jucoObjectMapper;
	}

	@Override
	protected Logger getLog() {
		return LOG;
	}

	@Override
	protected void process(final ConsumerRecords<String, String> records, final KafkaConsumerContext context) {
		for (final ConsumerRecord<String, String> record : records) {
			try {
				// A key that TenantId.parse rejects ends in one of the catch blocks below: an
				// empty parse result makes orElseThrow throw NoSuchElementException, and a
				// malformed key may raise IdParseException.
				final TenantId tenantId = TenantId.parse(record.key()).orElseThrow();
				// A null value is a Kafka tombstone and is treated as removal of the tenant.
				if (record.value() == null) {
					// deleteTenant returns a callback that is not run here; it is registered with
					// context.afterCommit together with the success log, so the log line is
					// written only when that callback runs.
					final AfterCommitCallback<Object> deletionCallback = _tenantService.deleteTenant(tenantId);
					context.afterCommit(() -> {
						deletionCallback.afterCommit();
						LOG.info("Tenant '{}' successfully deleted.", record.key());
					});
				} else {
					// Reading fails with JsonProcessingException when the required id or name is
					// missing or the JSON is malformed, and nothing has been written for this
					// record at that point.
					final TenantKafkaModel tenantKafkaModel = _jucoObjectMapper.readValue(
						record.value(), TenantKafkaModel.class
					);
					// Theme is optional, so a record without "theme" passes no logo id.
					_tenantService.createOrUpdateTenant(
						tenantId,
						tenantKafkaModel.getName(),
						tenantKafkaModel.getTheme() != null ? tenantKafkaModel.getTheme().getLogoId() : null,
						tenantKafkaModel.getDeeplKey()
					);
					// Each colour from the theme is upserted as its own theme attribute; with no
					// theme or no highlight colour the map is empty and nothing is written.
					tenantKafkaModel.getTenantColors().forEach(
						(attribute, color) ->
							_themeService.upsertTenantThemeAttribute(tenantId, attribute, color)
					);

					final String invitationCode = tenantKafkaModel.getInvitationCode();
					// The code is passed on even when the record has none, so a null invitation
					// code reaches the invitation service as null.
					_tenantInvitationService.setTenantInvitationCode(invitationCode, tenantId);

					final TenantKafkaModel.TrackingSettingsKafkaModel trackingSettings =
						tenantKafkaModel.getTrackingSettings();
					// Absent tracking settings are still sent as null rather than skipped, so the
					// tracking service receives a call for every tenant update.
					if (trackingSettings != null) {
						_trackingService.setTrackingSettingsUnauthorized(
							tenantId,
							trackingSettings.toTrackingSettings()
						);
					} else {
						_trackingService.setTrackingSettingsUnauthorized(tenantId, null);
					}
				}

			} catch (final JsonProcessingException e) {
				// the record value may carry secrets (deepl key, matomo token), so only its coordinates are logged
				LOG.warn(String.format(
					"Skipping record. Could not parse record value to TenantKafkaModel. %s", describe(record)), e
				);
			} catch (final NoSuchElementException | IdParseException e) {
				// Only JSON, NoSuchElementException and IdParseException are caught; any other
				// exception leaves the loop, and the remaining records of this batch are not
				// processed here.
				LOG.warn(String.format(
					"Skipping record. Could not parse record key to TenantId. %s", describe(record)), e
				);
			}
		}
	}

	/**
	 * Builds the record description used in warnings from topic, partition, offset and key, never
	 * the value, for example "topic=t, partition=0, offset=42, key=k".
	 */
	private static String describe(final ConsumerRecord<String, String> record) {
		return String.format("topic=%s, partition=%d, offset=%d, key=%s",
			record.topic(), record.partition(), record.offset(), record.key());
	}
}
