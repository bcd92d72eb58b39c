package de.braretix.onx.container.shared.model.teasers;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TeaserTypeVisitor<T> {
}
