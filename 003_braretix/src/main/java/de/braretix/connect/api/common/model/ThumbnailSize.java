package de.braretix.connect.api.common.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ThumbnailSize {
}
