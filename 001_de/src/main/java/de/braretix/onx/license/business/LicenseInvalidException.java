package de.braretix.onx.license.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LicenseInvalidException {
}
