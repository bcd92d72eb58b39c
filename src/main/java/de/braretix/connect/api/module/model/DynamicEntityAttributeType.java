package de.braretix.connect.api.module.model;

/**
 * How the values of a dynamic entity attribute are to be read: as shown, as keys the client
 * translates, or as person ids (resolved to person teasers).
 */
public enum DynamicEntityAttributeType {
  /**
   * Values are shown exactly as stored.
   */
  RAW_VALUE,
  TRANSLATED_VALUE,
  /**
   * The teasers for these ids are in DynamicEntityAttribute.getPersons.
   */
  PERSON_ID
}
