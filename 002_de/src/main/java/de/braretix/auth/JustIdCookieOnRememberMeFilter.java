package de.braretix.auth;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JustIdCookieOnRememberMeFilter {
}
