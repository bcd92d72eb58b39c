package de.braretix.onx.profile.integration.persistence.ibatis;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ProfileAttributeId {
}
