package de.braretix.onx.appswitcher.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class UserExternalAppConfig {
}
