package de.braretix.onx.util.shared;

// SKELETON: written from the build's missing types; complete it from its callers.
public class NullIsFalsePredicate<T> {
}
