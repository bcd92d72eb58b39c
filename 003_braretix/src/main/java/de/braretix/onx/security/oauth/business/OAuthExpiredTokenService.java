package de.braretix.onx.security.oauth.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface OAuthExpiredTokenService {
}
