package de.braretix.onx.like.shared.i18n;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface LikeMessages {
}
