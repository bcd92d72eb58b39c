package de.braretix.onx.appswitcher.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AppConfigService {
}
