package de.braretix.permission.client.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AuthorizationResult {
}
