package de.braretix.onx.container.shared.model.validation.group;

/**
 * Bean validation group: the constraints checked when a reviewer declines an entity version.
 */
public interface DeclineVersionValidationGroup {
}
