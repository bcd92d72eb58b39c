package de.braretix.onx.scim.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ScimFieldMappingMapper {
}
