package de.braretix.onx.container.business.csvexport;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ExportColumnKeys {
}
