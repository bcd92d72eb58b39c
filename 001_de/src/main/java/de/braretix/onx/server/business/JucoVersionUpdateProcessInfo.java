package de.braretix.onx.server.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JucoVersionUpdateProcessInfo {
}
