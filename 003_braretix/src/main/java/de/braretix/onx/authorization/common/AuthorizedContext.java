package de.braretix.onx.authorization.common;

// SKELETON: written from the build's missing types; complete it from its callers.
public @interface AuthorizedContext {
}
