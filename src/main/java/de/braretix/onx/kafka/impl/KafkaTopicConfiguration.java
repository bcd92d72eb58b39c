/*
 * Declares NewTopic beans, each holding a topic name, partition count, replication factor and
 * settings, for KafkaAdmin to create at startup. topicFactory gives one partition, replication
 * factor 1 and the compacted seven-day defaults. A few beans build their NewTopic directly, and
 * the export and migration topics replace the defaults with delete-policy settings. The whole
 * configuration is skipped under the integration-test profile.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.config.TopicConfig;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * Configuration for topics used in just.
 *
 * Most topics are created with a standard configuration: 'delete.retention.ms' and 'segment.ms' are set to seven
 * days and the cleanup policy is 'compact'.
 */
@Configuration
@ParametersAreNonnullByDefault
@Profile("!integration-test")
public class KafkaTopicConfiguration {

	/**
	 * Seven days times 86400000 ms per day. configForJustExportTopics parses this value back into
	 * a number.
	 */
	private static final String SEVEN_DAYS_IN_MS = "604800000";
	private static final ImmutableMap<String, String> DEFAULT_TOPIC_CONFIG = ImmutableMap.of(
			TopicConfig.DELETE_RETENTION_MS_CONFIG, SEVEN_DAYS_IN_MS,
			TopicConfig.SEGMENT_MS_CONFIG, SEVEN_DAYS_IN_MS,
			TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_COMPACT);

	@Nonnull
	private static NewTopic topicFactory(final String topicName) {
		return topicFactory(topicName, 1);
	}

	@Nonnull
	private static NewTopic topicFactory(final String topicName, final int partitions) {
		// Replication factor 1 keeps a single copy of each partition.
		final NewTopic topic = new NewTopic(topicName, partitions, (short) 1);
		return topic.configs(DEFAULT_TOPIC_CONFIG);
	}

	@Nonnull
	@Bean
	public NewTopic tenantsTopic() {
		return topicFactory("just.tenants");
	}

	@Nonnull
	@Bean
	public NewTopic taskAssignmentTopic() {
		return topicFactory("just.tasks.assignments");
	}

	@Nonnull
	@Bean
	public NewTopic taskCompletionsTopic() {
		return topicFactory("just.tasks.completions");
	}

	@Nonnull
	@Bean
	public NewTopic taskListsTopic() {
		return topicFactory("just.tasks.lists");
	}

	@Nonnull
	@Bean
	public NewTopic personsTopic() {
		return topicFactory("just.persons");
	}

	@Nonnull
	@Bean
	public NewTopic personsExternalIdTopic() {
		return topicFactory("just.persons.externalId");
	}

	@Nonnull
	@Bean
	public NewTopic personsProfileAttributesTopic() {
		return topicFactory("just.persons.profileAttributes");
	}

	@Nonnull
	@Bean
	public NewTopic personsProfileAttributesConfigTopic() {
		return topicFactory("just.persons.profileAttributesConfig");
	}

	@Nonnull
	@Bean
	public NewTopic itemActionsTopic() {
		return topicFactory("just.item.actions");
	}

	@Nonnull
	@Bean
	public NewTopic itemsTopic() {
		return topicFactory("just.items");
	}

	@Nonnull
	@Bean
	public NewTopic searchIndexParentsTopic() {
		return topicFactory("just.search.index.parents");
	}

	@Nonnull
	@Bean
	public NewTopic searchIndexSubscribersTopic() {
		return topicFactory("just.search.index.subscribers");
	}

	@Nonnull
	@Bean
	public NewTopic searchIndexVisibilitiesTopic() {
		return topicFactory("just.search.index.visibilities");
	}

	@Nonnull
	@Bean
	public NewTopic trackingTopic() {
		// Built without topicFactory. Time-based retention is switched off with -1, so the size
		// limits decide what is kept. No cleanup policy is given, so the broker default applies.
		final NewTopic topic = new NewTopic("tracking", 1, (short) 1);
		final ImmutableMap<String, String> config = ImmutableMap.of(
				TopicConfig.RETENTION_MS_CONFIG, "-1",
				TopicConfig.RETENTION_BYTES_CONFIG, "2147483648",
				TopicConfig.SEGMENT_BYTES_CONFIG, "209715200");
		return topic.configs(config);
	}

	@Nonnull
	@Bean
	public NewTopic entityAnchorTopic() {
		// No configs are passed, so these three topics take the broker's default settings,
		// including its cleanup policy.
		return new NewTopic("just.entity.anchor", 1, (short) 1);
	}

	@Nonnull
	@Bean
	public NewTopic changeVersionTopic() {
		return new NewTopic("just.change.version", 1, (short) 1);
	}

	@Nonnull
	@Bean
	public NewTopic rolesTopic() {
		return new NewTopic("just.roles", 1, (short) 1);
	}

	/*
	 * The just.export topics are configured differently with a longer retention
	 */

	@Nonnull
	@Bean
	public NewTopic memberRoleUpdatesTopic() {
		// configs replaces the default map that topicFactory set, so these topics end up with the
		// delete policy and the four-week values.
		return topicFactory("just.export.memberRoleUpdates")
				.configs(configForJustExportTopics());
	}

	@Nonnull
	@Bean
	public NewTopic memberGroupUpdatesTopic() {
		return topicFactory("just.export.memberGroupUpdates")
				.configs(configForJustExportTopics());
	}

	@Nonnull
	@Bean
	public NewTopic migrationItemTopic() {
		// Same seven-day values as the default, but with the delete policy instead of compact.
		return topicFactory("just.migration.item")
				.configs(ImmutableMap.of(
						TopicConfig.DELETE_RETENTION_MS_CONFIG, SEVEN_DAYS_IN_MS,
						TopicConfig.SEGMENT_MS_CONFIG, SEVEN_DAYS_IN_MS,
						TopicConfig.CLEANUP_POLICY_CONFIG,
						TopicConfig.CLEANUP_POLICY_DELETE));
	}

	@Nonnull
	@Bean
	public NewTopic fieldMappingTopic() {
		return topicFactory("just.import.fieldMapping");
	}

	@Nonnull
	@Bean
	public NewTopic mappedProfileAttributeTopic() {
		return topicFactory("just.import.user.attributes");
	}

	// Four Weeks
	@Nonnull
	private Map<String, String> configForJustExportTopics() {
		// 604800000 × 4 = 2419200000 ms, turned back into a string for the String-valued config
		// map.
		final String oneMonthInMs = String.valueOf(Long.parseLong(SEVEN_DAYS_IN_MS) * 4);
		return ImmutableMap.of(
				TopicConfig.DELETE_RETENTION_MS_CONFIG, oneMonthInMs,
				TopicConfig.SEGMENT_MS_CONFIG, oneMonthInMs,
				TopicConfig.CLEANUP_POLICY_CONFIG,
				TopicConfig.CLEANUP_POLICY_DELETE);
	}
}
