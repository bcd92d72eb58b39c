package de.braretix.onx.migration.shared.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface SubscriptionImportModel {
}
