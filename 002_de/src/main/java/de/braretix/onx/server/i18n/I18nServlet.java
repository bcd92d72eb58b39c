package de.braretix.onx.server.i18n;

// SKELETON: written from the build's missing types; complete it from its callers.
public class I18nServlet {
}
