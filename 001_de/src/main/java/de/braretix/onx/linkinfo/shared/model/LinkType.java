package de.braretix.onx.linkinfo.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LinkType {
}
