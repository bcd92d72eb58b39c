package de.braretix.onx.integration.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ExternalSystemAuthenticator {
}
