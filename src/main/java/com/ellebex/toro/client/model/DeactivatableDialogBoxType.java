/*
 * Names dialog boxes as plain enum constants, with NONE as one more value; the type has no fields
 * or methods of its own.
 */
package com.ellebex.toro.client.model;

public enum DeactivatableDialogBoxType {

    NONE,
    APPOINTMENT_DELETE_PARTICIPANT_COMPLETELY,
    APPOINTMENT_PARTICIPANT_LIST_LIMIT_EXCEEDED,
    ENTITY_MEMBER_DELETE_COMPLETELY,
    ENTITY_MEMBER_LIST_LIMIT_EXCEEDED,
    DELETE_ENTITY_EXTERNAL_INVITATION,
    ENTITY_MEMBER_X_WILL_BECOME_ADMIN,
    ENTITY_MEMBER_YOU_WILL_BECOME_ADMIN;

}
