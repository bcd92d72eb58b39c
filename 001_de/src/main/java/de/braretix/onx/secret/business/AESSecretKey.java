package de.braretix.onx.secret.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AESSecretKey {
}
