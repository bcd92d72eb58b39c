package de.braretix.onx.design.shared;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ImageAttributeToStorageServerUrlVisitor {
}
