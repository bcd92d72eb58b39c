package de.braretix.profile.api.exception;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ResourceNotFoundException {
}
