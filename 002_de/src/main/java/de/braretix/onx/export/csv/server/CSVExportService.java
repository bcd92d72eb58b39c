package de.braretix.onx.export.csv.server;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface CSVExportService {
}
