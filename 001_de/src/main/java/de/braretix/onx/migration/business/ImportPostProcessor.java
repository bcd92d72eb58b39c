package de.braretix.onx.migration.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ImportPostProcessor<T> {
}
