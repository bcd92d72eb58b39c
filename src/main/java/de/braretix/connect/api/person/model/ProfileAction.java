package de.braretix.connect.api.person.model;

/**
 * Contact actions the requester may perform on another person's profile.
 */
public enum ProfileAction {
  SEND_CONTACT_REQUEST,
  WITHDRAW_CONTACT_REQUEST,
  /**
   * ProfileActionConverterFactory never produces this value or DENY_CONTACT_REQUEST.
   */
  ACCEPT_CONTACT_REQUEST,
  DENY_CONTACT_REQUEST,
  REMOVE_CONTACT
}
