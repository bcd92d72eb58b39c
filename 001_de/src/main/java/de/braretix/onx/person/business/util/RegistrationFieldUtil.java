package de.braretix.onx.person.business.util;

// SKELETON: written from the build's missing types; complete it from its callers.
public class RegistrationFieldUtil {
}
