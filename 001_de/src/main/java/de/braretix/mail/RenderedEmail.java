package de.braretix.mail;

// SKELETON: written from the build's missing types; complete it from its callers.
public class RenderedEmail {
}
