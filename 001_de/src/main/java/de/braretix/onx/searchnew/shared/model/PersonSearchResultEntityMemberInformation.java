package de.braretix.onx.searchnew.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class PersonSearchResultEntityMemberInformation {
}
