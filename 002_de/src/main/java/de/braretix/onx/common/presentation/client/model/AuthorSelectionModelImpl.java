package de.braretix.onx.common.presentation.client.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AuthorSelectionModelImpl {
}
