package de.braretix.onx.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LoginPageConfig {
}
