package de.braretix.onx.process.business.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AccountActivationResult {
}
