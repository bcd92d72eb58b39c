package de.braretix.onx.hierarchy.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface HierarchyService {
}
