/*
 * Builds a Kafka producer with string keys and values from the provider's producer properties. It
 * wraps that producer in KafkaCleaningProducerImpl, which obtains per-partition consumers from
 * createCleaningConsumer using the manual consumer configuration. A KafkaAdmin for the configured
 * bootstrap servers is created as a separate bean. Each bean method returns null when its input is
 * missing.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerImpl;
import de.braretix.onx.kafka.KafkaConfigurationProvider;

import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.kafka.core.KafkaAdmin;

/**
 * Configures the Kafka string producer and the {@link KafkaAdmin} beans.
 *
 * The beans are not created when no producer configuration or no bootstrapServers URL is available.
 */
@Configuration
@ParametersAreNonnullByDefault
public class KafkaConfiguration {

	public static final String KAFKA_STRING_PRODUCER = "KAFKA_STRING_PRODUCER";

	@Autowired
	private KafkaConfigurationProvider _kafkaConfigProvider;

	/**
	 * Url to connect to kafka.
	 */
	@Value("${kafka.bootstrapServers:}")
	private String _bootstrapServersUrl;

	@Bean(name = KAFKA_STRING_PRODUCER)
	@Primary
	@CheckForNull
	public KafkaCleaningProducer<String, String> createStringProducer() {
		final Properties props = _kafkaConfigProvider.producerConfig();
		// Without producer properties no producer is built, and null is returned for the bean.
		if (props == null) {
			return null;
		}
		final KafkaProducer<String, String> delegate = new KafkaProducer<String, String>(props,
				new StringSerializer(),
				new StringSerializer()) {

			@Override
			public void close() {
				// Every plain close call waits at most one minute instead of using the client's
				// default timeout.
				super.close(Duration.ofMinutes(1));
			}
		};

		return new KafkaCleaningProducerImpl<>(
				delegate,
				this::createCleaningConsumer);
	}

	@Nonnull
	private Consumer<String, ?> createCleaningConsumer(final TopicPartition tp) {
		// Called by the cleaning producer with the partition it needs. The manual consumer
		// configuration is fetched again from the provider on each call.
		return KafkaCleaningProducerImpl.createStringConsumer(tp, _kafkaConfigProvider.manualConsumerConfig());
	}

	/**
	 * Creates a KafkaAdmin bean, needed for creating new topics
	 */
	@CheckForNull
	@Bean
	public KafkaAdmin admin(@Nullable @Value("${kafka.bootstrapServers:}") final String bootstrapServer) {
		// The placeholder defaults to an empty string, so without configured servers no admin bean
		// is created.
		if (Strings.isNullOrEmpty(bootstrapServer)) {
			return null;
		}
		final Map<String, Object> configs = ImmutableMap.of(
				AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServer);

		final KafkaAdmin kafkaAdmin = new KafkaAdmin(configs);
		// Makes the admin fail during startup when the broker cannot be reached, instead of only
		// logging it.
		kafkaAdmin.setFatalIfBrokerNotAvailable(true);
		return kafkaAdmin;
	}
}
