package de.braretix.connect.api.search.util;

// SKELETON: written from the build's missing types; complete it from its callers.
public class SearchUtil {
}
