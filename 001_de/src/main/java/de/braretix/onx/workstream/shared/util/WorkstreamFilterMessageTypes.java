package de.braretix.onx.workstream.shared.util;

// SKELETON: written from the build's missing types; complete it from its callers.
public enum WorkstreamFilterMessageTypes {
    ;
}
