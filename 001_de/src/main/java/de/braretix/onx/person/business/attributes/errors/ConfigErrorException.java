package de.braretix.onx.person.business.attributes.errors;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ConfigErrorException {
}
