package de.braretix.onx.common.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class IdType {
}
