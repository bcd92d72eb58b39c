package de.braretix.onx.searchnew.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AllowedFieldSearchVisitor {
}
