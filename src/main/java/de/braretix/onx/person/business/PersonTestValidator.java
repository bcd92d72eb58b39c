package de.braretix.onx.person.business;

/**
 * The person validator as the validating implementation provides it.
 */
public interface PersonTestValidator extends PersonValidator {
}
