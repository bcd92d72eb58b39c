package de.braretix.permission.client.kafka;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MultiRoleAssignmentKafkaProducer {
}
