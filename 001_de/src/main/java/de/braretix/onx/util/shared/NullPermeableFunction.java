package de.braretix.onx.util.shared;

// SKELETON: written from the build's missing types; complete it from its callers.
public class NullPermeableFunction<T1, T2> {
}
