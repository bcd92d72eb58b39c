package de.braretix.onx.album.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AlbumImageCreatedStreamHandler {
}
