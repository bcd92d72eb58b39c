package de.braretix.onx.scim.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ScimFieldMapping {
}
