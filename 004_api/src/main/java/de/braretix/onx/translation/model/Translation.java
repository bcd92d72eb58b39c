package de.braretix.onx.translation.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class Translation {
}
