package de.braretix.onx.common.shared.model.attributes;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ArithmeticOperationInput {
}
