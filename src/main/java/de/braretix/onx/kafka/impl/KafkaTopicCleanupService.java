/*
 * Deletes obsolete Kafka topics once, during bean initialisation. A short-lived admin client lists
 * all topics, keeps those whose names start with one of the fixed prefixes, and requests their
 * deletion. Nothing happens when no bootstrap servers are configured or when the integration-test
 * profile is active. Listing errors and timeouts are logged and do not stop startup.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.Strings;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.KafkaAdminClient;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.clients.admin.TopicListing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Deletes old topics on startup. A topic is deleted if its name starts with any of the given strings.
 */
@Service
@ParametersAreNonnullByDefault
@Profile("!integration-test")
public class KafkaTopicCleanupService implements InitializingBean {

	/**
	 * Seconds to wait for the topic listing before a TimeoutException ends the cleanup.
	 */
	public static final int LISTING_TIMEOUT = 10;
	private static final Logger LOG = LoggerFactory.getLogger(KafkaTopicCleanupService.class);
	/**
	 * These are prefixes, not exact names. "just.news.searchIndexQueue.v2" matches the last entry,
	 * while "just.persons" is kept because it does not start with "just.persons.tenantIds".
	 */
	private static final List<String> TOPICS_TO_CLEANUP = List.of(
			"just.persons.tenantIds",
			"just.browserpush.dispatch",
			"just.wiki.drive-file-migration",
			"just.drive.wiki-drive-file-migration.results",
			"just.item.visibilityChanged",
			"just.news.searchIndexQueue");

	private final String _bootstrapServers;

	public KafkaTopicCleanupService(
			@Value("${kafka.bootstrapServers:}") final String bootstrapServers) {
		_bootstrapServers = bootstrapServers;
	}

	@SuppressFBWarnings(
			value = "RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE",
			justification = "https://github.com/spotbugs/spotbugs/issues/756")
	@Override
	public void afterPropertiesSet() {
		if (Strings.isNullOrEmpty(_bootstrapServers)) {
			return;
		}
		final Map<String, Object> config = Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
		// try-with-resources closes the admin client once the delete request has been sent or an
		// error was caught.
		try (final AdminClient adminClient = KafkaAdminClient.create(config)) {
			final ListTopicsResult result = adminClient.listTopics();
			final List<String> topicsToDelete = result.listings()
					.get(LISTING_TIMEOUT, TimeUnit.SECONDS)
					.stream()
					.map(TopicListing::name)
					.filter(s -> TOPICS_TO_CLEANUP.stream()
							.anyMatch(s::startsWith))
					.collect(Collectors.toList());
			if (!topicsToDelete.isEmpty()) {
				LOG.info("Will delete the following old topics:");
				topicsToDelete.forEach(LOG::info);
				// Deletion of every matching topic is requested in a single call.
				adminClient.deleteTopics(topicsToDelete);
				LOG.info("Topics deleted successfully");
			}
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			LOG.error("Error when trying to delete old topics", e);
		}
	}
}
