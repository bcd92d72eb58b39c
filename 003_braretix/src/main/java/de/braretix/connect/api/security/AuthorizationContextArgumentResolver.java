package de.braretix.connect.api.security;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AuthorizationContextArgumentResolver {
}
