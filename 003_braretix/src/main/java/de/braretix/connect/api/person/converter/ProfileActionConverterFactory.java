package de.braretix.connect.api.person.converter;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ProfileActionConverterFactory {
}
