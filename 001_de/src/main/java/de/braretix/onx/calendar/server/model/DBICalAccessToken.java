package de.braretix.onx.calendar.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DBICalAccessToken {
}
