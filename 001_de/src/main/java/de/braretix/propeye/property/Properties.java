package de.braretix.propeye.property;

// SKELETON: written from the build's missing types; complete it from its callers.
public class Properties {
}
