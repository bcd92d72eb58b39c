package de.braretix.onx.person.business.attributes.i18n;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MultiLangBook {
}
