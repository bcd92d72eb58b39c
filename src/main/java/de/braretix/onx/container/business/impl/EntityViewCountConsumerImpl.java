/*
 * Consumes string tracking records through the Kafka base consumer, turning page-view events into
 * entity view counts. Each polled batch is parsed record by record, the entity id is pulled from
 * the target hash, and all ids are sent to the analytics service in one call. Records that are not
 * JSON objects, are not page views, or do not match the entity pattern are skipped.
 */
package de.braretix.onx.container.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMultiset;

import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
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
public class EntityViewCountConsumerImpl extends AbstractKafkaConsumer<String, String> {

	/**
	 * Matches an entity token in the hash of a tracked target
	 */
	private static final Pattern ENTITY_TOKEN_PATTERN = Pattern.compile("^(?:#)?(?:/)?(?:!)?entity\\.(\\d+)(#.*)?$");

	/**
	 * Accepts optional "#", "/" and "!" prefixes in that order, then "entity." with digits and an
	 * optional "#" suffix; "#/!entity.42#top" and "entity.42" both yield 42.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(EntityViewCountConsumerImpl.class);

	private final AnalyticsService _analyticsService;

	@Autowired
	public EntityViewCountConsumerImpl(final AnalyticsService analyticsService, final TransactionHelper transactionHelper, final KafkaConfigurationProvider kafkaConfigurationProvider) {
		// The Spring constructor builds its string consumer from the configuration provider under
		// the given name.
		this(kafkaConfigurationProvider.stringConsumer("just.toro.EntityViewCountConsumer"), analyticsService, transactionHelper);
	}

	@VisibleForTesting
	EntityViewCountConsumerImpl(@Nullable final Consumer<String, String> consumer, final AnalyticsService analyticsService, final TransactionHelper transactionHelper) {
		// The base class receives "tracking" along with the consumer and transaction helper.
		super(consumer, transactionHelper, "tracking");
		_analyticsService = analyticsService;
	}

	@Override
	protected void process(final ConsumerRecords<String, String> records, final KafkaConsumerContext context) {
		// A multiset keeps duplicates, so three views of one entity in a batch add 3 to its
		// counter.
		final ImmutableMultiset.Builder<EntityId> entityIds = ImmutableMultiset.builder();
		for (final ConsumerRecord<String, String> record : records) {
			final EntityId entityId = parseEntity(record);
			if (entityId != null) {
				LOGGER.debug("Tracking Entity ID view: " + entityId);
				entityIds.add(entityId);
			}
		}
		// Called once per batch, even when no record yielded an id.
		_analyticsService.increaseViewCounters(entityIds.build());
	}

	@CheckForNull
	private EntityId parseEntity(final ConsumerRecord<String, String> record) {
		try {
			// record values are plain strings, so they are parsed as JSON here
			final JsonNode value = parseJson(record.value());
			if (value == null || !value.isObject()) {
				return null;
			}
			final JsonNode targetNode = value.path("target");
			// path() never returns null; a missing field yields empty text, which then fails the
			// type comparison or the pattern match.
			final String hash = targetNode.path("hash").asText();
			final String trackingType = targetNode.path("type").asText();

			// only page views are counted
			if (hash == null || trackingType == null || !"PAGE_VIEW".equals(trackingType)) {
				return null;
			}

			// use a regular expression to extract the entity id out of the target
			final Matcher matcher = ENTITY_TOKEN_PATTERN.matcher(hash);

			if (!matcher.matches()) {
				return null;
			}

			// More than 19 digits makes parseLong throw NumberFormatException, which is caught
			// below, logged, and the record skipped.
			return new EntityId(Long.parseLong(matcher.group(1)));
		} catch (final RuntimeException e) {
			LOGGER.warn("exception during parsing JSON, ignoring record " + record, e);
			return null;
		}
	}

	@Override
	protected Logger getLog() {
		return LOGGER;
	}


}
