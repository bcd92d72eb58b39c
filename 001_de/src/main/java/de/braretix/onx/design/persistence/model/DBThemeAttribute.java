package de.braretix.onx.design.persistence.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DBThemeAttribute {
}
