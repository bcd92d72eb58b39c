package de.braretix.onx.server.resource;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JucoTemplateLoader {
}
