package de.braretix.onx.workstream.shared.i18n;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface WorkstreamFilterMessages {
}
