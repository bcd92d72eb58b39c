package de.braretix.onx.container.shared.model.right;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface DefaultRightVisitor<T> {
}
