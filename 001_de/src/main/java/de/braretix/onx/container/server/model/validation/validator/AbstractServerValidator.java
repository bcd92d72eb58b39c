package de.braretix.onx.container.server.model.validation.validator;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AbstractServerValidator {
}
