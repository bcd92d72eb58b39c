package de.braretix.onx.social;

// SKELETON: written from the build's missing types; complete it from its callers.
public class SocialClientVersion {
}
