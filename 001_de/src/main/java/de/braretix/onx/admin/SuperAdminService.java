package de.braretix.onx.admin;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface SuperAdminService {
}
