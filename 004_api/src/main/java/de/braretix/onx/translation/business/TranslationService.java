package de.braretix.onx.translation.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TranslationService {
}
