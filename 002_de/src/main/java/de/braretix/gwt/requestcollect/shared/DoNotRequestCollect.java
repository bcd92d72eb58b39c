package de.braretix.gwt.requestcollect.shared;

// SKELETON: written from the build's missing types; complete it from its callers.
public @interface DoNotRequestCollect {
}
