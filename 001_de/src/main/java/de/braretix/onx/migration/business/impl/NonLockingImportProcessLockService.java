package de.braretix.onx.migration.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class NonLockingImportProcessLockService {
}
