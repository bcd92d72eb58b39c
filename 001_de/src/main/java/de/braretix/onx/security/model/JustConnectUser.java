package de.braretix.onx.security.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JustConnectUser {
}
