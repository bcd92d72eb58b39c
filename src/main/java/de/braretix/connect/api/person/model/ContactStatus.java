package de.braretix.connect.api.person.model;

/**
 * Contact relation between the requester and another person.
 */
public enum ContactStatus {
  /** no contact and no open request */
  NONE,
  /** the persons are contacts */
  CONTACT,
  /** the other person has sent the requester a contact request */
  HAS_CONTACT_REQUEST,
  /** the requester has sent the other person a contact request */
  SENT_CONTACT_REQUEST
}
