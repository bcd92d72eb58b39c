package de.braretix.onx.person.shared.server;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ProfileComponentInfo {
}
