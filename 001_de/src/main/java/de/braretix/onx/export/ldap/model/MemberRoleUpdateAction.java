package de.braretix.onx.export.ldap.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public enum MemberRoleUpdateAction {
    ;
}
