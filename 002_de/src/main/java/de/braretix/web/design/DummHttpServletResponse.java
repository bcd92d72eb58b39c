package de.braretix.web.design;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DummHttpServletResponse {
}
