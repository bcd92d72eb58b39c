package de.braretix.onx.analytics.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AnalyticsService {
}
