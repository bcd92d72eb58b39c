package de.braretix.onx.container.presentation.shared;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface EntityMemberController {
}
