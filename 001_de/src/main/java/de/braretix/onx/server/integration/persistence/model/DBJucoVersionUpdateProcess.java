package de.braretix.onx.server.integration.persistence.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DBJucoVersionUpdateProcess {
}
