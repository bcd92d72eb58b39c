package de.braretix.toolbox.http;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ContentDispositionUtil {
}
