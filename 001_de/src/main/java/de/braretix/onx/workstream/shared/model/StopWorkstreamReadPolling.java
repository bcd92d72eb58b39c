package de.braretix.onx.workstream.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class StopWorkstreamReadPolling {
}
