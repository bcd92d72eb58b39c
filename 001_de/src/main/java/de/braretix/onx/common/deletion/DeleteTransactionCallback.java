package de.braretix.onx.common.deletion;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface DeleteTransactionCallback {
}
