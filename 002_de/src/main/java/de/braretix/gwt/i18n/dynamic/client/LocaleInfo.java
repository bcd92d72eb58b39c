package de.braretix.gwt.i18n.dynamic.client;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LocaleInfo {
}
