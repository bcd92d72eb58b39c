package de.braretix.onx.ada.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AppPlacementType {
}
