package de.braretix.permission.client;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface PermissionOffsetChecker {
}
