package de.braretix.onx.tenantdesign.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TenantThemeDao {
}
