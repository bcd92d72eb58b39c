package de.braretix.onx.design.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ThemeUpdateListener {
}
