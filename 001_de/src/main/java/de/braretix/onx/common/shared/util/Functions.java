package de.braretix.onx.common.shared.util;

// SKELETON: written from the build's missing types; complete it from its callers.
public class Functions {
}
