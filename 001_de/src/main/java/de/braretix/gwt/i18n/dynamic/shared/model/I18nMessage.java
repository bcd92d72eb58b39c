package de.braretix.gwt.i18n.dynamic.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class I18nMessage {
}
