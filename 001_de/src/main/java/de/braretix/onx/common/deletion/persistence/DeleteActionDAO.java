package de.braretix.onx.common.deletion.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface DeleteActionDAO {
}
