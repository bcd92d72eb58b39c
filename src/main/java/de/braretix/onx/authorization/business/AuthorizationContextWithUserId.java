package de.braretix.onx.authorization.business;

/**
 * The part of an {@link AuthorizationContext} that services need to know who acts and where.
 */
public interface AuthorizationContextWithUserId extends AuthorizationCheckContextWithUserId, AuthorizationContextWithLocale {
}
