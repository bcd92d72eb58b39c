package de.braretix.onx.common.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class BackendException {
}
