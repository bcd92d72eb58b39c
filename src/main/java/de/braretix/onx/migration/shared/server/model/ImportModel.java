package de.braretix.onx.migration.shared.server.model;

/**
 * Marker of a model read from an import source.
 */
public interface ImportModel {
}
