package de.braretix.onx.tenantdesign.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class Theme {
}
