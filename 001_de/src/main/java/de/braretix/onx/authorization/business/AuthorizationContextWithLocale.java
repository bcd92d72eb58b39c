package de.braretix.onx.authorization.business;

/**
 * The part of an {@link AuthorizationContext} that services need for texts in the user's language.
 */
public interface AuthorizationContextWithLocale extends AuthorizationCheckContextWithLocale {
}
