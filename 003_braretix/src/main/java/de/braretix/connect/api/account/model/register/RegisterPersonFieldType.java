package de.braretix.connect.api.account.model.register;

// SKELETON: written from the build's missing types; complete it from its callers.
public class RegisterPersonFieldType {
}
