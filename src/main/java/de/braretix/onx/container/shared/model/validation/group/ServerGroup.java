package de.braretix.onx.container.shared.model.validation.group;

/**
 * Bean validation group: the constraints that can only be checked on the server (they need its services).
 */
public interface ServerGroup {
}
