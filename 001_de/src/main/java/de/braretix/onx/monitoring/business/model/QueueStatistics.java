package de.braretix.onx.monitoring.business.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class QueueStatistics {
}
