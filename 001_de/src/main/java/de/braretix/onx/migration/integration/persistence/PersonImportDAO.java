package de.braretix.onx.migration.integration.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface PersonImportDAO {
}
