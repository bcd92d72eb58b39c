package de.braretix.permission.client.kafka;

/**
 * Publishes items to the permission service. The platform provides the bean; nothing sends
 * through it yet.
 */
public interface PermissionItemProducer {
}
