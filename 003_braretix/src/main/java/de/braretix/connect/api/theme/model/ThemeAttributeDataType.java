package de.braretix.connect.api.theme.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ThemeAttributeDataType {
}
