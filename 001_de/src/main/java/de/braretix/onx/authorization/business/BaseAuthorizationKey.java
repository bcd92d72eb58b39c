package de.braretix.onx.authorization.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class BaseAuthorizationKey<T1, T2> {
}
