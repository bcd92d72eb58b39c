package de.braretix.onx.person.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class PersonTeaserWithEntityVersionReviewStatusModel {
}
