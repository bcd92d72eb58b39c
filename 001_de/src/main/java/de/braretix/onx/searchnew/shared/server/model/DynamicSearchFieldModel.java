package de.braretix.onx.searchnew.shared.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DynamicSearchFieldModel {
}
