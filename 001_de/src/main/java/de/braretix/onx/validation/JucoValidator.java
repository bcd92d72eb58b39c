package de.braretix.onx.validation;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JucoValidator {
}
