/*
 * Spring configuration for the listener container factory named userGroupListenerContainerFactory,
 * which KafkaUsergroupConsumer refers to. It starts from the shared default consumer properties
 * and sets a fixed consumer group. It names String as the key delegate and UserGroupDeserializer
 * as the value delegate, so listeners receive UserGroup payloads.
 */
package de.braretix.onx.usergroup.kafka;

import de.braretix.onx.kafka.KafkaConsumerConfig;
import de.braretix.onx.usergroup.model.UserGroup;

import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;

@Configuration
@EnableKafka
public class KafkaUserGroupConfiguration {
  private final KafkaConsumerConfig _kafkaConsumerConfig;

  KafkaUserGroupConfiguration(KafkaConsumerConfig kafkaConsumerConfig) {
    _kafkaConsumerConfig = kafkaConsumerConfig;
  }

  /**
   * This method is not a bean. Each call builds a new factory from the map returned by
   * defaultConsumerConfig plus three added entries. Raw construction avoids the generic mismatch
   * noted in the suppression.
   */
  @SuppressWarnings("rawtypes" /* ConsumerFactory types do not work here */)
  public ConsumerFactory<String, UserGroup> createConsumerFactory() {
    Map<String, Object> props = _kafkaConsumerConfig.defaultConsumerConfig();
    props.put(ConsumerConfig.GROUP_ID_CONFIG, "just.toro.userGroupConsumer");
    props.put(
        "spring.deserializer.key.delegate.class", StringDeserializer.class);
    props.put("spring.deserializer.value.delegate.class", UserGroupDeserializer.class);
    return new DefaultKafkaConsumerFactory(props);
  }

  @Bean
  public ConcurrentKafkaListenerContainerFactory<String, UserGroup>
      userGroupListenerContainerFactory() {

    ConcurrentKafkaListenerContainerFactory<String, UserGroup> factory =
        new ConcurrentKafkaListenerContainerFactory<>();
    // The listener's containerFactory attribute must equal this bean method's name to pick up the
    // UserGroup consumer factory.
    factory.setConsumerFactory(createConsumerFactory());
    return factory;
  }
}
