package de.braretix.onx.chat.integration.persistence.file.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MultipartFileResource {
}
