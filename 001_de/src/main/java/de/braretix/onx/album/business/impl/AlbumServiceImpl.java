package de.braretix.onx.album.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AlbumServiceImpl {
}
