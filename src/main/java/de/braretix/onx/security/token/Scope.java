/*
 * Access scopes an API token can be granted.
 */
package de.braretix.onx.security.token;

public enum Scope {
  SCIM
}
