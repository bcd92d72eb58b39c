package de.braretix.onx.kafka.metrics;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ConsumerMetrics {
}
