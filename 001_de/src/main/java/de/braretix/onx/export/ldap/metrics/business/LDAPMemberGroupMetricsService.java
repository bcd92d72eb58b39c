package de.braretix.onx.export.ldap.metrics.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public class LDAPMemberGroupMetricsService {
}
