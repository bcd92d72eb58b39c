package de.braretix.onx.tenant.integration.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TenantDAO {
}
