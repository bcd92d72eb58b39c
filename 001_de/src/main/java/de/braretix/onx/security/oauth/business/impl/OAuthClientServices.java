package de.braretix.onx.security.oauth.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class OAuthClientServices {
}
