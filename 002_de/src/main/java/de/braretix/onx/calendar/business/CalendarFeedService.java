package de.braretix.onx.calendar.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface CalendarFeedService {
}
