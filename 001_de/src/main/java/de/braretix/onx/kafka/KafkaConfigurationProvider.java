package de.braretix.onx.kafka;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface KafkaConfigurationProvider {
}
