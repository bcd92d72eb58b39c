package de.braretix.onx.person.business.settings;

// SKELETON: written from the build's missing types; complete it from its callers.
public class BooleanSettingConverter {
}
