package de.braretix.onx.security.oauth.business.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class OAuthClient {
}
