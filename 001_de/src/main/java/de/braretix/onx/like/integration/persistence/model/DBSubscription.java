package de.braretix.onx.like.integration.persistence.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DBSubscription {
}
